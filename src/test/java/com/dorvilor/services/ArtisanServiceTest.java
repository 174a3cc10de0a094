package com.dorvilor.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;

import com.dorvilor.incodeapi.ArtisanExperimentManager;
import com.dorvilor.manager.ArtisanManager;
import com.dorvilor.otto.BusRecorder;
import com.dorvilor.otto.EventBus;
import com.dorvilor.otto.event.ArtisanAppForegroundEvent;
import com.dorvilor.otto.event.ArtisanClientConnectionEvent;
import com.dorvilor.otto.event.ArtisanClientDisconnectionEvent;
import com.dorvilor.otto.event.ArtisanPushClearedEvent;
import com.dorvilor.otto.event.ArtisanPushEvent;
import com.dorvilor.otto.event.ArtisanStopEditModeEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Edit-mode commands, playlist and analytics stay behind the licence gate, also when clients connect; the service's push intents. */
@RunWith(RobolectricTestRunner.class)
public class ArtisanServiceTest {

    @Test
    public void designerChannelPlaylistAndAnalyticsAreNeverBuiltWithoutActivation() {
        ServiceController<ArtisanService> controller = Robolectric.buildService(ArtisanService.class).create();
        ArtisanService service = controller.get();

        // Without a licence the service is created but not activated.
        assertFalse(ArtisanManager.ARTISAN_ACTIVE);
        // None of the managers is built while inactive, and the experiment accessors return empty
        // collections rather than null.
        assertNull(service.getMessageManager());
        assertNull(service.getPlaylistManager());
        assertNull(service.getAnalyticsManager());
        assertNull(service.getUserProfileManager());
        assertTrue(ArtisanExperimentManager.getCurrentVariationIds().isEmpty());
        assertTrue(ArtisanExperimentManager.getCurrentExperimentDetails().isEmpty());
        controller.destroy();
    }

    @Test
    public void aClientConnectsToTheRefusedServiceAndComesBackAfterTheOneSecondDebounce() {
        ServiceController<ArtisanService> controller = Robolectric.buildService(ArtisanService.class).create();
        BusRecorder bus = BusRecorder.start();
        Activity screen = Robolectric.buildActivity(Activity.class).create().get();

        // Connect and disconnect at the same instant; counting starts after this pair, so only the
        // reconnection below is measured.
        EventBus.post(new ArtisanClientConnectionEvent(screen));
        EventBus.post(new ArtisanClientDisconnectionEvent(screen));
        int foregrounds = bus.posted(ArtisanAppForegroundEvent.class).size();
        // Advancing the clock by 1000 ms clears the debounce, so the next connection counts as a
        // return to the foreground.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        EventBus.post(new ArtisanClientConnectionEvent(screen));

        // Exactly one more foreground event, while the service stays inactive and builds no
        // managers.
        assertEquals(foregrounds + 1, bus.posted(ArtisanAppForegroundEvent.class).size());
        assertFalse(ArtisanManager.ARTISAN_ACTIVE);
        assertNull(controller.get().getPlaylistManager());
        assertNull(controller.get().getAnalyticsManager());
        bus.stop();
        controller.destroy();
    }

    @Test
    public void notificationIntentsArePostedAndBadOnesDropped() {
        ServiceController<ArtisanService> controller = Robolectric.buildService(ArtisanService.class).create();
        BusRecorder bus = BusRecorder.start();
        ArtisanService service = controller.get();

        Intent cleared = new Intent("com.dorvilor.ACTION_PUSH_CLEARED")
                .putExtra("com.dorvilor.EXTRA_MESSAGE", "{\"artisanPushId\":\"p7\",\"alertMessage\":\"New models\"}");
        // The service does not ask to be restarted after being killed.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(cleared, 0, 1));
        // Malformed JSON in the message is dropped without posting.
        service.onStartCommand(new Intent("com.dorvilor.ACTION_EXECUTE_POWERHOOK").putExtra("com.dorvilor.EXTRA_MESSAGE", "{broken"), 0, 2);
        service.onStartCommand(new Intent("com.dorvilor.ACTION_LOGOUT"), 0, 3);
        // A null intent, as after a restart, is ignored.
        service.onStartCommand(null, 0, 4);

        // Only the cleared push reaches the bus as a push event; the broken power hook intent
        // posts nothing.
        assertEquals(1, bus.posted(ArtisanPushEvent.class).size());
        assertEquals("p7", bus.posted(ArtisanPushClearedEvent.class).get(0).getMessage().getArtisanPushId());
        // Logout posts exactly one stop-edit-mode event.
        assertEquals(1, bus.posted(ArtisanStopEditModeEvent.class).size());
        bus.stop();
        controller.destroy();
    }
}
