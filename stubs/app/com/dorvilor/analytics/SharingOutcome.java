package com.dorvilor.analytics;

/** Stand-in for the vendored SDK's social sharing outcomes. */
public enum SharingOutcome {
    Success, Failed
}
