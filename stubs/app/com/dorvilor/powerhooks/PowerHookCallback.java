package com.dorvilor.powerhooks;

/** Stand-in for the vendored SDK's power hook change callback. */
public interface PowerHookCallback {
    void execute(boolean fromCache);
}
