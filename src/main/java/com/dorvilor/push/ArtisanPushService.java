/*
 * Handles each push intent that ArtisanPushReceiver forwards, on the IntentService worker thread.
 * It acts only while Artisan is active and only for GCM messages of the regular message type. It
 * builds an ArtisanPushMessage labelled with the app's name, posts it on the EventBus and then
 * shows a notification for it. Other message types are logged, and the finally block releases the
 * receiver's wake lock.
 */
package com.dorvilor.push;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.dorvilor.manager.ArtisanManager;
import com.dorvilor.notifications.NotificationHelper;
import com.dorvilor.otto.EventBus;
import com.dorvilor.otto.event.ArtisanPushReceivedEvent;
import com.dorvilor.utils.ArtisanDebug;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class ArtisanPushService extends IntentService {
    public ArtisanPushService() {
        super("ArtisanPushService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if(ArtisanManager.ARTISAN_ACTIVE) {
                ArtisanDebug.d("ArtisanPush - ", "PushService received intent");

                Bundle extras = intent.getExtras();
                // An intent with an empty extras bundle is dropped without logging.
                if (!extras.isEmpty()) {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
                    String messageType = gcm.getMessageType(intent);
                    if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                        ArtisanDebug.i("ArtisanPush - ", "Received push w/ extras: " + extras.toString());

                        // Pull some information from the application for the notification:
                        ApplicationInfo appInfo = getApplicationInfo();
                        // The application label from the package manager becomes the message's
                        // appName.
                        String appName = appInfo.loadLabel(getPackageManager()).toString();

                        ArtisanPushMessage msg = new ArtisanPushMessage(extras, appName);
                        // Subscribers get the event before the notification is built, so they
                        // receive it even if showing the notification later throws.
                        EventBus.post(new ArtisanPushReceivedEvent(msg));

                        // create the notification:
                        ArtisanDebug.i("ArtisanPush - ", "Artisan pushing notificiation w/ msg: " + msg.getAlertMessage());

                        NotificationHelper notificationHelper = new NotificationHelper(ArtisanPushService.this);
                        notificationHelper.showNotification(msg);
                    } else {
                        ArtisanDebug.w("ArtisanPush - ", "Artisan doesn't handle messageType: " + messageType);
                    }
                }
            }
        } finally {
            // Releases the wake lock taken in ArtisanPushReceiver, also when Artisan has turned
            // inactive since or the handling throws.
            ArtisanPushReceiver.completeWakefulIntent(intent);
        }
    }
}
