package com.dorvilor.analytics;

/** Stand-in for the vendored SDK's experiment view recorder: records the view as an "Experiment Viewed" event. */
public class ExperimentViewRecorder {

    public static void record(String experimentId, AnalyticsEvent.EventSource source) {
        EventTracker.trackExperimentViewed(experimentId, source);
    }
}
