package com.dorvilor.analytics;

/** Stand-in for the vendored SDK's analytics event kinds. */
public enum AnalyticsEventKind {
    EVENT, PAGEVIEW, PUSH_NOTIFICATION, CLEAR_PROFILE, CLEAR_VARIABLE, SOCIAL_SHARING, TRANSACTION
}
