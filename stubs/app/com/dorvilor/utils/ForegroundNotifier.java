package com.dorvilor.utils;

import android.content.Context;

/** Stand-in for the vendored SDK's foreground notice to the vendor's servers, which can't be had: nothing is sent. */
public class ForegroundNotifier {

    public ForegroundNotifier(Context context) {
    }

    public void notifyForeground() {
    }
}
