package com.dorvilor.loader;

import android.content.Context;

import com.dorvilor.requests.RequestQueue;

/** Stand-in for the vendored SDK's request queue factory. */
public class ProfileLoader {

    public static RequestQueue createRequestQueue(Context context) {
        return new RequestQueue();
    }
}
