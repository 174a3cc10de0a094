package com.dorvilor.incodeapi;

import com.dorvilor.analytics.AnalyticsEvent;
import com.dorvilor.otto.BusRecorder;
import com.dorvilor.playlist.model.ArtisanPlaylistInCodeEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** In-code experiments registered with variants, the current (default) variant, target reached and viewed. */
@RunWith(RobolectricTestRunner.class)
public class ArtisanExperimentManagerTest {
    /**
     * JUnit makes a new instance per test, so each test records its own events.
     */
    private final BusRecorder bus = BusRecorder.start();

    @After
    public void stopRecording() {
        bus.stop();
    }

    @Test
    public void experimentRunsItsDefaultVariantAndReportsTargetAndViews() {
        ArtisanExperimentManager.registerExperimentWithDescription("quiz.length", "Questions per quiz");
        // true marks "ten" as the default, which is current while no experiment is started.
        ArtisanExperimentManager.addVariantForExperiment("ten", "quiz.length", true);
        ArtisanExperimentManager.addVariantForExperiment("five", "quiz.length");

        assertTrue(ArtisanExperimentManager.isCurrentVariantForExperiment("ten", "quiz.length"));
        assertFalse(ArtisanExperimentManager.isCurrentVariantForExperiment("five", "quiz.length"));

        // Dots in the name become underscores in events, e.g. "quiz.length" becomes "quiz_length".
        // Passing a target description sets userDefinedTarget to "1".
        ArtisanExperimentManager.setTargetReachedForExperiment("quiz.length", "Quiz finished");
        ArtisanExperimentManager.setExperimentViewedForExperiment("quiz.length");

        List<AnalyticsEvent> events = bus.analyticsEvents();
        assertEquals("Target Reached for quiz_length", events.get(0).getEventName());
        assertEquals("quiz_length", BusRecorder.variables(events.get(0)).get("inCodeExperimentName"));
        assertEquals("1", BusRecorder.variables(events.get(0)).get("userDefinedTarget"));
        // The viewed event carries the experiment name as its target id.
        assertEquals("Experiment Viewed", events.get(1).getEventName());
        assertEquals("quiz_length", events.get(1).getTargetId());
    }

    @Test
    public void startedVariantHoldsOnlyInsideItsDates() {
        // No default is marked, so after the run below ends, "grid", added first, is current.
        ArtisanExperimentManager.registerExperiment("layout");
        ArtisanExperimentManager.addVariantForExperiment("grid", "layout");
        ArtisanExperimentManager.addVariantForExperiment("list", "layout");
        long now = System.currentTimeMillis();

        // The window opens a minute before now and closes a minute after, so "list" runs.
        ArtisanExperimentManager.startExperiment("layout", "list", new Date(now - 60000), new Date(now + 60000), "v1");
        assertTrue(ArtisanExperimentManager.isCurrentVariantForExperiment("list", "layout"));

        // This window ended a minute ago, so the experiment falls back to "grid".
        ArtisanExperimentManager.startExperiment("layout", "list", new Date(now - 120000), new Date(now - 60000), "v1");
        assertTrue(ArtisanExperimentManager.isCurrentVariantForExperiment("grid", "layout"));

        // The name is used as given, trailing space included. A start without dates never ends.
        ArtisanExperimentManager.registerExperiment("menu.style ");
        ArtisanExperimentManager.addVariantForExperiment("icons", "menu.style ", true);
        ArtisanExperimentManager.addVariantForExperiment("text", "menu.style ");
        ArtisanExperimentManager.startExperiment("menu.style ", "text");
        assertTrue(ArtisanExperimentManager.isCurrentVariantForExperiment("text", "menu.style "));
    }

    @Test
    public void identicalPlaylistEntriesAreEqualOutsideTheirDates() {
        // Both windows closed long ago, 1 s to 2 s after the epoch. Entries with the same fields
        // are still equal.
        ArtisanPlaylistInCodeEntry one = new ArtisanPlaylistInCodeEntry(), two = new ArtisanPlaylistInCodeEntry();
        for (ArtisanPlaylistInCodeEntry entry : new ArtisanPlaylistInCodeEntry[]{one, two}) {
            entry.setVariant("list");
            entry.setPublishedValue("grid");
            entry.setStartDate(new Date(1000));
            entry.setEndDate(new Date(2000));
        }
        assertTrue(one.equals(two));
    }

    @Test
    public void runningWindowExcludesItsBoundsAndAnOpenWindowAlwaysRuns() {
        Date start = new Date(1000), end = new Date(2000);
        // Both bounds are excluded: now equal to the start or to the end is not running. A null
        // end never closes the window.
        assertFalse(ArtisanExperimentManager.isRunning(start, start, end));
        assertFalse(ArtisanExperimentManager.isRunning(end, start, end));
        assertTrue(ArtisanExperimentManager.isRunning(new Date(1500), start, end));
        assertTrue(ArtisanExperimentManager.isRunning(new Date(5000), start, null));
    }
}
