/*
 * Marks the editing-screen state as off, then posts a notification with the busy presence icon and
 * the text "Click to Logout". The message contents are not read.
 */
package com.dorvilor.messages.commands;

import com.dorvilor.notifications.NotificationHelper;
import com.dorvilor.messages.ArtisanMessage;
import com.dorvilor.messages.BaseExecutor;

public class NotifyCloseConnectionARImpl extends BaseExecutor {

    public void execute(final ArtisanMessage artisanMessage) {
        this.getService().getState().setEditingScreen(false);
        new NotificationHelper(getService().getContext())
                .showNotification(android.R.drawable.presence_busy, "Click to Logout");
    }

}
