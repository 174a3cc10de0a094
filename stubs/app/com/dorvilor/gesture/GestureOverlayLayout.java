package com.dorvilor.gesture;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the vendored SDK's overlay that catches the designer gesture: a plain frame tagged
 * as the overlay. The gesture belongs to the vendor's designer, which is not rebuilt.
 */
public class GestureOverlayLayout extends FrameLayout {

    public GestureOverlayLayout(Context context) {
        super(context);
        setTag("ARTISAN_GESTURE_OVERLAY_VIEW_TAG");
    }
}
