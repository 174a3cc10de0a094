package com.dorvilor.config;

import com.dorvilor.manager.ArtisanConfigOption;

/**
 * Stand-in for the vendored SDK's app configuration. Its values come from the vendor's
 * configuration server, which refuses this app (see ConfigurationLoader), so none is set.
 */
public class AppConfiguration {
    private String appId;
    private String apiUrl;
    private String webSocketUrl;
    private String version;
    private ArtisanConfigOption.AnalyticsProperty analyticsProperty;
    private boolean activeExperiments;
    private boolean trackSystemEvents;

    public String getAppId() { return appId; }
    public String getApiUrl() { return apiUrl; }
    public String getWebSocketUrl(String path) { return webSocketUrl == null ? null : webSocketUrl + path; }
    public String getVersion() { return version; }
    public ArtisanConfigOption.AnalyticsProperty getAnalyticsProperty() { return analyticsProperty; }
    public boolean hasActiveExperiments() { return activeExperiments; }
    public boolean shouldTrackSystemEvents() { return trackSystemEvents; }
}
