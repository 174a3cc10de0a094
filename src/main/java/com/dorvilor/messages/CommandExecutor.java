/*
 * Contract for a command handler: it is given a service and then handles an incoming message on
 * each execute call.
 */
package com.dorvilor.messages;

import com.dorvilor.services.IArtisanService;

public interface CommandExecutor {

    IArtisanService getService();

    void setService(IArtisanService service);

    void execute(ArtisanMessage message);

}
