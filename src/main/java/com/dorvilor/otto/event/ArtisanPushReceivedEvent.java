package com.dorvilor.otto.event;

import com.dorvilor.push.ArtisanPushMessage;

/**
 * Event that tells the clients a push message has been received.
 * 
 *
 */
public class ArtisanPushReceivedEvent {

    private ArtisanPushMessage message;

    /**
     * Not a subclass of ArtisanPushEvent, so subscribers to that base type do not receive this
     * event.
     */
    public ArtisanPushReceivedEvent(ArtisanPushMessage message) {
        this.message = message;
    }

    public ArtisanPushMessage getMessage() {
        return message;
    }
}
