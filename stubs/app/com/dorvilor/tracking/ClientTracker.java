package com.dorvilor.tracking;

import com.dorvilor.analytics.AnalyticsHandler;
import com.dorvilor.services.ArtisanService;

/** Stand-in for the vendored SDK's analytics handler of the service. */
public class ClientTracker extends AnalyticsHandler {

    public ClientTracker(ArtisanService service) {
    }
}
