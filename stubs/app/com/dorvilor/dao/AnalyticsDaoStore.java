package com.dorvilor.dao;

/** Stand-in for the vendored SDK's analytics log store: wraps the analytics storage it is given. */
public class AnalyticsDaoStore {
    private final AnalyticsDao dao;

    public AnalyticsDaoStore(AnalyticsDao dao) {
        this.dao = dao;
    }
}
