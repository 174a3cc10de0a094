package com.dorvilor.analytics;

/** Stand-in for the vendored SDK's push interaction kinds. */
enum PushAction {
    RECEIVED, OPENED, INAPP_POWER_HOOK, INAPP_NO_ACTION, CLEARED
}
