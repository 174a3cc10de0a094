package com.dorvilor.powerhooks;

import android.content.Context;

import java.util.Map;

/** Stand-in for the vendored SDK's power hook code block: the app's code run with the block's data. */
public interface ArtisanBlock {
    void execute(Map<String, String> data, Map<String, Object> extraData, Context context);
}
