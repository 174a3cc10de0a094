package com.dorvilor.analytics;

import java.util.Collection;

/** Stand-in for the vendored SDK's push-campaign attribution. */
public interface CampaignAnalytics {
    Collection<? extends AnalyticsVariable> getCampaignVariables();
}
