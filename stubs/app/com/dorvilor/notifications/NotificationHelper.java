package com.dorvilor.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dorvilor.push.ArtisanPushMessage;
import com.dorvilor.services.ArtisanService;

/**
 * Stand-in for the vendored SDK's status bar notifications: the designer session notice, and push
 * messages whose open and clear actions go to ArtisanService as com.dorvilor.ACTION_* intents.
 */
public class NotificationHelper {
    private static final int SESSION_NOTIFICATION_ID = 1;
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void showNotification(int icon, String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon).setContentText(text).setOngoing(true)
                .setContentIntent(serviceIntent("com.dorvilor.ACTION_LOGOUT", null));
        manager().notify(SESSION_NOTIFICATION_ID, builder.build());
    }

    public void showNotification(ArtisanPushMessage message) {
        String open = message.hasPowerHook() ? "com.dorvilor.ACTION_EXECUTE_POWERHOOK" : "com.dorvilor.ACTION_LAUNCH_ACTIVITY";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(message.getAppName()).setContentText(message.getAlertText())
                .setAutoCancel(message.isAutoCancel())
                .setContentIntent(serviceIntent(open, message.toJson()))
                .setDeleteIntent(serviceIntent("com.dorvilor.ACTION_PUSH_CLEARED", message.toJson()));
        manager().notify(message.getArtisanPushIdHashCode(), builder.build());
    }

    private PendingIntent serviceIntent(String action, String messageJson) {
        Intent intent = new Intent(context, ArtisanService.class).setAction(action).putExtra("com.dorvilor.EXTRA_MESSAGE", messageJson);
        return PendingIntent.getService(context, action.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
