/*
 * Base CommandExecutor that stores the service given to setService and does nothing in execute.
 * Subclasses override execute and reach the service through getService.
 */
package com.dorvilor.messages;

import com.dorvilor.services.IArtisanService;

public abstract class BaseExecutor implements CommandExecutor {

    private IArtisanService service;

    public void setService(final IArtisanService service) { this.service = service; }

    public IArtisanService getService() {
        return this.service;
    }

    public void execute(final ArtisanMessage message) { }

}
