/*
 * Base push event; subclass constructors assign the protected message and service fields, which
 * callers read through the two getters.
 */
package com.dorvilor.otto.event;

import com.dorvilor.push.ArtisanPushMessage;
import com.dorvilor.services.IArtisanService;

public class ArtisanPushEvent {

    protected ArtisanPushMessage message;
    protected IArtisanService service;

    public ArtisanPushMessage getMessage() {
        return message;
    }

    public IArtisanService getService() {
        return service;
    }
}
