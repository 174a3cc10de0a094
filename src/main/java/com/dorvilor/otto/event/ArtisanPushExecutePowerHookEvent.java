package com.dorvilor.otto.event;

import com.dorvilor.push.ArtisanPushMessage;
import com.dorvilor.services.IArtisanService;

/**
 * When this event is posted, it tells the receiver to execute the provided power hook.
 * 
 *
 */
public class ArtisanPushExecutePowerHookEvent extends ArtisanPushEvent {

    /**
     * The service is passed along so the receiver can run the power hook without looking it up.
     */
    public ArtisanPushExecutePowerHookEvent(ArtisanPushMessage message, IArtisanService service) {
        this.message = message;
        this.service = service;
    }
}
