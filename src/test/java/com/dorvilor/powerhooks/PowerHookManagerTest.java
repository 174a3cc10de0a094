package com.dorvilor.powerhooks;

import android.app.Activity;
import android.content.Context;

import com.dorvilor.otto.BusRecorder;
import com.dorvilor.otto.event.PowerHookVariableUpdatedEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Power hook variables and blocks registered with defaults, read, executed, and their change callbacks. */
@RunWith(RobolectricTestRunner.class)
public class PowerHookManagerTest {
    /**
     * Created per test instance, so each test records only its own posts.
     */
    private final BusRecorder bus = BusRecorder.start();

    @After
    public void stopRecording() {
        bus.stop();
    }

    private static ArtisanPowerHookVariable published(String id, String value) {
        // Only the published value matters to these tests; the other fields are fillers.
        ArtisanPowerHookVariable variable = new ArtisanPowerHookVariable(id, id, "unused");
        variable.setPublishedValue(value);
        return variable;
    }

    /** Registers a change callback for the variable on a new screen; the flag turns true when it runs. */
    private static boolean[] watchChanges(PowerHookVariable variable) {
        // setup() takes the activity through resume, so the callback is tied to a live screen.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // An array, so the anonymous callback can set the flag.
        final boolean[] changed = {false};
        variable.onPowerHookChanged(screen, new PowerHookCallback() {
            @Override
            public void execute(boolean fromCache) {
                changed[0] = true;
            }
        });
        return changed;
    }

    @Test
    public void hooksGiveDefaultsUntilThePlaylistChangesThemAndCallbacksRun() {
        PowerHookManager.registerVariable("greeting", "Greeting", "Hello");
        final List<Map<String, String>> blockRuns = new ArrayList<Map<String, String>>();
        PowerHookManager.registerBlock("promo", "Promo", Collections.singletonMap("text", "Welcome"), new ArtisanBlock() {
            @Override
            public void execute(Map<String, String> data, Map<String, Object> extraData, Context context) {
                blockRuns.add(data);
            }
        });
        PowerHookVariable greeting = PowerHookManager.getPowerHookVariable("greeting");
        boolean[] changed = watchChanges(greeting);

        assertEquals("Hello", PowerHookManager.getVariableValue("greeting"));
        PowerHookManager.executeBlock("promo");
        assertEquals("Welcome", blockRuns.get(0).get("text"));

        // true because "Hi" differs from the current "Hello".
        assertTrue(PowerHookManager.setValueForVariable("greeting", published("greeting", "Hi")));
        // The change callback is delivered on the main looper; without idling, changed[0] would
        // still be false.
        ShadowLooper.idleMainLooper();
        assertTrue(changed[0]);
        assertEquals("Hi", greeting.getValue());
        assertEquals("Hi", PowerHookManager.getVariableValue("greeting"));
        // Unregisters so the screen's callback does not reach later tests.
        greeting.unregisterPowerHookChanged();
    }

    @Test
    public void onlyRealChangesAreAnnouncedAndRevertingAnnouncesChangedVariables() {
        PowerHookManager.registerVariable("title", "Title", "Atlas");
        PowerHookManager.registerVariable("count", "Count", "3");
        // A value equal to the current one is not a change, and an unregistered id is refused;
        // both return false.
        assertFalse(PowerHookManager.setValueForVariable("title", published("title", "Atlas")));
        assertFalse(PowerHookManager.setValueForVariable("unknown", published("unknown", "x")));
        assertTrue(PowerHookManager.setValueForVariable("count", published("count", "5")));

        // Reverting announces only variables whose value differs from the default, so "title" is
        // never posted.
        PowerHookManager.stopAllExperimentsAndRevertToDefaults();

        assertEquals("3", PowerHookManager.getVariableValue("count"));
        List<String> countValues = new ArrayList<String>();
        for (PowerHookVariableUpdatedEvent update : bus.posted(PowerHookVariableUpdatedEvent.class)) {
            assertFalse("title".equals(update.getArtisanPowerHookVariable().getHookId()));
            if ("count".equals(update.getArtisanPowerHookVariable().getHookId()))
                countValues.add(update.getArtisanPowerHookVariable().getCurrentValue());
        }
        // "count" is announced twice: set to 5, then reverted to 3.
        assertEquals(Arrays.asList("5", "3"), countValues);
    }

    @Test
    public void registrationsWithNullsAreIgnored() {
        // A null default makes the registration be ignored, so the read below returns null.
        PowerHookManager.registerVariable("empty", "Empty", null);
        Map<String, String> data = new HashMap<String, String>();
        data.put("key", null);
        // A null value inside the data, or a null block, means the block is not registered.
        PowerHookManager.registerBlock("broken", "Broken", data, null);

        assertNull(PowerHookManager.getVariableValue("empty"));
        assertNull(PowerHookManager.getBlock("broken"));
    }

    @Test
    public void updateQueuedForAScreenDoesNotRunAfterItsCallbackIsRemoved() throws InterruptedException {
        PowerHookManager.registerVariable("tip", "Tip", "Rotate");
        PowerHookVariable tip = PowerHookManager.getPowerHookVariable("tip");
        boolean[] changed = watchChanges(tip);
        // The update runs on another thread, so the callback is only queued on the main looper,
        // not run there.
        Thread playlist = new Thread(new Runnable() {
            @Override
            public void run() {
                PowerHookManager.setValueForVariable("tip", published("tip", "Zoom"));
            }
        });
        playlist.start();
        playlist.join();

        // Removing the callback before the looper runs must drop the update already queued for it.
        tip.unregisterPowerHookChanged();
        ShadowLooper.idleMainLooper();
        assertFalse(changed[0]);
    }

    @Test
    public void uploadConfigurationIsNotEqualToAnotherType() {
        // The two getters return objects of different types, so equals is false even with no hooks
        // in either.
        PowerHookUpload upload = new PowerHookUpload(new HashMap<String, ArtisanPowerHookVariable>(), new HashMap<String, PowerHookBlock>(), "app", "device", "2");
        assertFalse(upload.getPowerHookUploadConfiguration().equals(upload.getConfiguration()));
    }
}
