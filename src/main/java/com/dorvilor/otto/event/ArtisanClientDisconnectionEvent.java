/*
 * Holds, in a public final field, the Activity tied to a client disconnection.
 */
package com.dorvilor.otto.event;

import android.app.Activity;

public class ArtisanClientDisconnectionEvent {

    public final Activity activity;

    public ArtisanClientDisconnectionEvent(Activity activity) {
        this.activity = activity;
    }

}
