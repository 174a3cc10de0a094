package com.dorvilor.otto.event;

import android.app.Activity;

/**
 * fired when the artisan client successfully connects.
 * 
 *
 */
public class ArtisanClientConnectionEvent {

    public final Activity activity;

    /**
     * Holds the activity the client connected through, so subscribers can act on that screen.
     */
    public ArtisanClientConnectionEvent(Activity activity) {
        this.activity = activity;
    }

}
