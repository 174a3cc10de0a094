package com.dorvilor.push;

import android.content.Context;

/** Stand-in for the vendored SDK's push registration with the vendor's servers, which can't be had: it keeps the token and the switch. */
public class PushRegistrar {
    private static final PushRegistrar INSTANCE = new PushRegistrar();
    private static boolean pushEnabled = true;
    private String token;

    public static PushRegistrar getInstance() {
        return INSTANCE;
    }

    public static void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    public synchronized void register(Context context, String token) {
        this.token = pushEnabled ? token : null;
    }

    public synchronized void unregister() {
        this.token = null;
    }
}
