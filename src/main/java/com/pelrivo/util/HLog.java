package com.pelrivo.util;

import android.util.Log;

/**
 * Forwards to android.util.Log.i with the same tag and message.
 */
public class HLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
