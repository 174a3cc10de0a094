package com.dorvilor.powerhooks;

/** Stand-in for the vendored SDK's base class of power hooks. */
public class PowerHook {
}
