package com.dorvilor.incodeapi;

import com.dorvilor.analytics.AnalyticsEvent;
import com.dorvilor.analytics.AnalyticsEventKind;
import com.dorvilor.analytics.AnalyticsVariable;
import com.dorvilor.trackevent.Session;
import com.dorvilor.otto.BusRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Custom events posted on the bus, with the category chain and meta overrides. */
@RunWith(RobolectricTestRunner.class)
public class ArtisanTrackingManagerTest {
    private final BusRecorder bus = BusRecorder.start();

    @After
    public void stopRecording() {
        bus.stop();
    }

    @Test
    public void customEventCarriesMetaWithTheCategoryChainReplacingMetaEntries() {
        Map<String, String> meta = new HashMap<String, String>();
        meta.put("category", "from meta");
        meta.put("model", "Skull");

        // The trailing strings fill category, subCategory and subSubCategory in that order, and
        // overwrite meta entries with the same names.
        ArtisanTrackingManager.trackEvent("Model Opened", meta, "Browse", "Systems", "Skeletal");

        AnalyticsEvent event = bus.analyticsEvents().get(0);
        assertEquals(AnalyticsEventKind.EVENT, event.getKind());
        assertEquals("Custom", event.getCategory());
        assertEquals("Model Opened", event.getAction());
        Map<String, String> variables = BusRecorder.variables(event);
        // Four variables: "model" from meta plus the three chain entries; meta's "category" is
        // replaced, not added.
        assertEquals(4, event.getVariables().size());
        assertEquals("Skull", variables.get("model"));
        assertEquals("Browse", variables.get("category"));
        assertEquals("Systems", variables.get("subCategory"));
        assertEquals("Skeletal", variables.get("subSubCategory"));
    }

    @Test
    public void subCategoryWithoutCategoryIsDroppedButMetaStays() {
        Map<String, String> meta = new HashMap<String, String>();
        meta.put("subCategory", "from meta");

        // A subCategory without a category is dropped, so meta's "subCategory" is kept and is the
        // only variable.
        ArtisanTrackingManager.trackEvent("Search", meta, null, "Systems");

        Map<String, String> variables = BusRecorder.variables(bus.analyticsEvents().get(0));
        assertEquals("from meta", variables.get("subCategory"));
        assertFalse(variables.containsKey("category"));
        assertTrue(variables.size() == 1);
    }

    @Test
    public void eventVariableStaysFoundInItsSetOnceItsSessionsAreSet() {
        ArtisanTrackingManager.trackEvent("Quiz Started", Collections.singletonMap("mode", "easy"));

        AnalyticsEvent event = bus.analyticsEvents().get(0);
        AnalyticsVariable mode = event.getVariables().iterator().next();
        // The variable stays findable in the set after its sessions change, so contains still
        // matches it.
        mode.setSessions(Collections.singletonList(new Session("s1")));
        assertTrue(event.getVariables().contains(mode));
    }
}
