package com.dorvilor.otto.event;

import com.dorvilor.services.ArtisanService;

/**
 * Tells the otto client that the service has been initialized.
 * 
 *
 */
public class ArtisanServiceInitializedEvent {

    public final ArtisanService service;

    /**
     * Gives subscribers direct access to the service that has just been initialized.
     */
    public ArtisanServiceInitializedEvent(ArtisanService service) {
        this.service = service;
    }

}
