/*
 * Pairs a recorded AnalyticsEvent with a flag saying whether it should also be sent across the
 * message server; both values are set once in the constructor and have only getters.
 */
package com.dorvilor.otto.event;

import com.dorvilor.analytics.AnalyticsEvent;

/**
 * Occurs when an event is recorded.
 * 
 *
 */
public class ArtisanEventOccured {

    private AnalyticsEvent event;
    private boolean shouldSendAcrossMessageServer;

    public ArtisanEventOccured(AnalyticsEvent event, boolean shouldSendAcrossMessageServer) {
        this.event = event;
        this.shouldSendAcrossMessageServer = shouldSendAcrossMessageServer;
    }

    public AnalyticsEvent getEvent() {
        return event;
    }

    public boolean shouldSendAcrossMessageServer() {
        return shouldSendAcrossMessageServer;
    }
}
