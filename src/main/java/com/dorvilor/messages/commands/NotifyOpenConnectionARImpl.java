/*
 * Posts a notification with the online presence icon and the text "Click to Logout" when a
 * connection opens. The message itself is not read.
 */
package com.dorvilor.messages.commands;

import com.dorvilor.notifications.NotificationHelper;
import com.dorvilor.messages.ArtisanMessage;
import com.dorvilor.messages.BaseExecutor;

public class NotifyOpenConnectionARImpl extends BaseExecutor {

    public void execute(final ArtisanMessage artisanMessage) {
        new NotificationHelper(getService().getContext())
                .showNotification(android.R.drawable.presence_online, "Click to Logout");
    }

}
