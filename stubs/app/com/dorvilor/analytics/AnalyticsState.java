package com.dorvilor.analytics;

/** Stand-in for the vendored SDK's analytics manager states. */
public enum AnalyticsState {
    AR_ANALYTICS_MANAGER_STATE_NOT_TRACKING, AR_ANALYTICS_MANAGER_STATE_FOREGROUND, AR_ANALYTICS_MANAGER_STATE_BACKGROUND
}
