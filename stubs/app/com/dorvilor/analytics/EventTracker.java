package com.dorvilor.analytics;

import com.dorvilor.otto.EventBus;
import com.dorvilor.otto.event.ArtisanEventOccured;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the vendored SDK's experiment event helpers: builds the events and posts them on the bus. */
public class EventTracker {

    public static void trackEvent(String name, String displayName, Set<AnalyticsVariable> variables, Object context, String experimentName) {
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEventKind.EVENT);
        event.setEventName(name);
        event.setLabel(displayName);
        event.setTarget(experimentName);
        event.setTimestamp(System.currentTimeMillis());
        event.setVariables(variables);
        EventBus.post(new ArtisanEventOccured(event, true));
    }

    public static void trackExperimentViewed(String experimentName, AnalyticsEvent.EventSource source) {
        Set<AnalyticsVariable> variables = new HashSet<AnalyticsVariable>();
        variables.add(new AnalyticsVariable("source", source.toString(), VariableScope.EVENT, VariableType.STRING, VariableSource.ARTISAN));
        trackEvent("Experiment Viewed", null, variables, null, experimentName);
    }
}
