package com.dorvilor.otto.event;

import com.dorvilor.push.ArtisanPushMessage;
import com.dorvilor.services.IArtisanService;

/**
 * When this event is posted, it tells the receiver to launch the activity associated to
 * the push message.
 * 
 *
 */
public class ArtisanPushLaunchActivityEvent extends ArtisanPushEvent {

    /**
     * The service is passed along so the receiver can start the activity without looking it up.
     */
    public ArtisanPushLaunchActivityEvent(ArtisanPushMessage message, IArtisanService service) {
        this.message = message;
        this.service = service;
    }
}
