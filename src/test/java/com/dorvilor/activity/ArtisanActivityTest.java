package com.dorvilor.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorvilor.gesture.GestureOverlayLayout;
import com.dorvilor.manager.ArtisanManager;
import com.dorvilor.services.ArtisanService;
import com.dorvilor.services.ArtisanServiceConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A screen starts ArtisanService and binds; the service is refused activation and stops itself. */
@RunWith(RobolectricTestRunner.class)
public class ArtisanActivityTest {

    @Test
    public void screenStartsTheServiceWhichIsRefusedActivationAndStopsItself() throws Exception {
        // setup() runs the screen through create, start and resume, which starts the service.
        ActivityController<ArtisanActivity> screen = Robolectric.buildActivity(ArtisanActivity.class).setup();
        Intent started = shadowOf(screen.get()).getNextStartedService();
        assertEquals(ArtisanService.class.getName(), started.getComponent().getClassName());

        // The service is built from the very intent the screen started.
        ServiceController<ArtisanService> service = Robolectric.buildService(ArtisanService.class, started).create();
        // Right after create, the service is inactive and nothing is bound to it.
        assertFalse(ArtisanManager.ARTISAN_ACTIVE);
        assertNull(ArtisanServiceConnector.getInstance().getService());
        assertNull(screen.get().getArtisanService());

        FrameLayout content = new FrameLayout(screen.get());
        screen.get().setContentView(content);
        ViewGroup root = screen.get().findViewById(android.R.id.content);
        assertEquals(content, root.getChildAt(0));
        // While inactive, setContentView puts the content in place without a gesture overlay.
        assertFalse(root.getChildAt(0) instanceof GestureOverlayLayout);

        // The service stops itself asynchronously. The test polls every 100 ms for up to 15 s
        // before the final assertion.
        long deadline = System.currentTimeMillis() + 15000;
        while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < deadline) Thread.sleep(100);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        screen.stop();
    }
}
