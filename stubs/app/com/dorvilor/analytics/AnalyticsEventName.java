package com.dorvilor.analytics;

/** Stand-in for the vendored SDK's commerce event names. */
public enum AnalyticsEventName {
    PRODUCT_VIEWED, PRODUCT_ADDED_TO_CART, PRODUCT_REMOVED_FROM_CART
}
