package com.dorvilor.otto.event;

import com.dorvilor.push.ArtisanPushMessage;

/**
 * This fires when a push notification has been cleared from the tray.
 * 
 */
public class ArtisanPushClearedEvent extends ArtisanPushEvent {

    /**
     * Only the message is set here; getService() on this event always returns null.
     */
    public ArtisanPushClearedEvent(ArtisanPushMessage message) {
        this.message = message;
    }
}
