/*
 * Handles a device-connected command by posting a notification with the online presence icon and
 * the text "Click to Logout". The message contents are not read, and setService must have been
 * called first.
 */
package com.dorvilor.messages.commands;

import com.dorvilor.notifications.NotificationHelper;
import com.dorvilor.messages.ArtisanMessage;
import com.dorvilor.messages.BaseExecutor;

public class DeviceIdConnectedARImpl extends BaseExecutor {

    @Override
    public void execute(final ArtisanMessage artisanMessage) {
        new NotificationHelper(getService().getContext())
                .showNotification(android.R.drawable.presence_online, "Click to Logout");
    }
}
