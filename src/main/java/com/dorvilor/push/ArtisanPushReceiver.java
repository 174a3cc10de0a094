/*
 * While Artisan is active, sends each incoming broadcast on to ArtisanPushService through
 * WakefulBroadcastReceiver, which holds a wake lock until the service calls completeWakefulIntent;
 * when inactive the broadcast is ignored.
 */
package com.dorvilor.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dorvilor.manager.ArtisanManager;
import com.dorvilor.utils.ArtisanDebug;

public class ArtisanPushReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(ArtisanManager.ARTISAN_ACTIVE) {
            ArtisanDebug.d("ArtisanPush - ", "WakefulReceiver - onReceive");
            ComponentName comp = new ComponentName(context.getPackageName(), ArtisanPushService.class.getName());
            // setComponent changes the received intent itself, so the same extras reach the
            // service.
            startWakefulService(context, (intent.setComponent(comp)));
            setResultCode(Activity.RESULT_OK);
        }
    }
}
