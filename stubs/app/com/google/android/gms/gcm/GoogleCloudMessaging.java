package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

/** Stand-in for Google Cloud Messaging's client (not served here): reads a received message's type. */
public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    public static GoogleCloudMessaging getInstance(Context context) {
        // Gives a new client on each call, unlike Play services, which returns one shared
        // instance.
        return new GoogleCloudMessaging();
    }

    /** A message without a "message_type" extra is a plain message. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
