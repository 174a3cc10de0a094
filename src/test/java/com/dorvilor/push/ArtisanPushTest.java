package com.dorvilor.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorvilor.otto.BusRecorder;
import com.dorvilor.otto.event.ArtisanPushReceivedEvent;
import com.dorvilor.services.ArtisanService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push receiver and service (ignored while Artisan is inactive), the push message and the notification builder. */
@RunWith(RobolectricTestRunner.class)
public class ArtisanPushTest {

    @Test
    public void pushIsIgnoredWhileArtisanIsNotActivated() {
        Application app = RuntimeEnvironment.getApplication();
        // Creating the service does not activate Artisan; everything below runs while it is
        // inactive.
        ServiceController<ArtisanService> service = Robolectric.buildService(ArtisanService.class).create();
        BusRecorder bus = BusRecorder.start();
        // "alert" and "ARTPID" make a complete push, so only the inactive state keeps it out.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "New models").putExtra("ARTPID", "p1");

        // While inactive, the receiver starts no service.
        new ArtisanPushReceiver().onReceive(app, push);
        // The push service run directly also posts no event and shows no notification.
        Robolectric.buildIntentService(ArtisanPushService.class, push).create().handleIntent();

        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(bus.posted(ArtisanPushReceivedEvent.class).isEmpty());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        bus.stop();
        service.destroy();
    }

    @Test
    public void notificationSettingsBuildTheCustomisedNotification() {
        ServiceController<ArtisanService> service = Robolectric.buildService(ArtisanService.class).create();
        ArtisanNotificationBuilder look = new ArtisanNotificationBuilder();
        look.setSmallIcon(android.R.drawable.stat_notify_sync);
        look.setAutoCancel(true);
        look.setGroup("models");
        // ARGB with full alpha; the built notification must carry it unchanged.
        look.setColor(0xff2e7d32);
        ArtisanPushNotificationSettings settings = new ArtisanPushNotificationSettings("sender-1", look);

        Notification notification = settings.getBuilder().build().build();

        assertTrue(settings.isPushEnabledAndSenderIdSet());
        // Default settings have no sender id, so push reports as not enabled.
        assertFalse(new ArtisanPushNotificationSettings().isPushEnabledAndSenderIdSet());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals("models", notification.getGroup());
        assertEquals(0xff2e7d32, notification.color);
        // A builder with nothing set reports no customisation.
        assertFalse(new ArtisanNotificationBuilder().hasCustomization());
        service.destroy();
    }

    @Test
    public void pushMessageReadsItsOpenActionAndSurvivesABadPayload() {
        Bundle extras = new Bundle();
        extras.putString("alert", "Quiz of the day");
        // The power hook name and its parameters sit in the payload's "ANA" object; this message
        // is not auto-cancelled.
        extras.putString("payload", "{\"ANA\":{\"PH\":\"quiz\",\"PHP\":{\"size\":\"5\"},\"D\":\"0\"}}");
        ArtisanPushMessage withHook = new ArtisanPushMessage(extras, "Human Anatomy");
        assertTrue(withHook.hasPowerHook());
        assertFalse(withHook.hasDeepLink());
        assertFalse(withHook.isAutoCancel());
        assertEquals("5", withHook.getPayload().getOpenAction().getPowerHookBlockParameters().get("size"));

        // A malformed payload leaves the payload null without an exception; the alert text still
        // reads, and auto-cancel turns true.
        extras.putString("payload", "{not json");
        ArtisanPushMessage broken = new ArtisanPushMessage(extras, "Human Anatomy");
        assertNull(broken.getPayload());
        assertTrue(broken.isAutoCancel());
        assertEquals("Quiz of the day", broken.getAlertText());
    }
}
