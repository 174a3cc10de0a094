package com.dorvilor.tracking;

import android.view.View;

/** Stand-in for the vendored SDK's view instrumentation, part of the vendor's designer engine, which is not rebuilt. */
public class ViewTracker {

    public void trackViews(View root, String path, int depth, boolean force) {
    }
}
