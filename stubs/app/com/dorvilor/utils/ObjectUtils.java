package com.dorvilor.utils;

/** Stand-in for the vendored SDK's null-safe equality. */
public class ObjectUtils {

    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
