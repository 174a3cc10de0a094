package com.dorvilor.analytics;

import com.dorvilor.manager.ArtisanConfigOption;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the vendored SDK's analytics store-and-dispatch engine: keeps the events it is
 * given in memory. Sending them to the vendor's analytics server is not rebuilt.
 */
public class AnalyticsHandler {
    private final List<AnalyticsEvent> events = new ArrayList<AnalyticsEvent>();
    private final Set<AnalyticsVariable> sessionVariables = new HashSet<AnalyticsVariable>();
    private ArtisanConfigOption.AnalyticsProperty property;

    public synchronized boolean addEvent(AnalyticsEvent event) {
        return events.add(event);
    }

    public synchronized boolean addSessionEvent(AnalyticsEvent event) {
        return events.add(event);
    }

    public synchronized void updateSessionVariables(Set<AnalyticsVariable> variables) {
        sessionVariables.clear();
        if (variables != null) sessionVariables.addAll(variables);
    }

    public synchronized void start(ArtisanConfigOption.AnalyticsProperty property) {
        this.property = property;
    }

    public synchronized void stop() {
        this.property = null;
    }
}
