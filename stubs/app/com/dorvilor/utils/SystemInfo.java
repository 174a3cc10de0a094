package com.dorvilor.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the vendored SDK's device and app details. Ids that the vendor's servers or push
 * registration would assign (Artisan id, push and device tokens) stay unset: those can't be had.
 */
public class SystemInfo {
    private final transient Context context;
    private String artisanId;
    private String pushToken;

    public SystemInfo(Context context) {
        this.context = context;
    }

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public String getAppVersion() { return packageInfo() == null ? null : packageInfo().versionName; }
    public String getAppBuild() { return packageInfo() == null ? null : String.valueOf(packageInfo().versionCode); }
    public String getHardwareType() { return Build.MODEL; }
    public String getOsName() { return "Android"; }
    public String getOsVersion() { return Build.VERSION.RELEASE; }
    public String getApiLevel() { return String.valueOf(Build.VERSION.SDK_INT); }
    public String getLanguage() { return Locale.getDefault().getLanguage(); }
    public String getMinutesFromGmt() { return String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000); }

    public String getInterfaceIdiom() {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }

    public String getArtisanId() { return artisanId; }
    public String getPushToken() { return pushToken; }
    public String getDeviceToken() { return pushToken; }
    public boolean isPushRegistered() { return pushToken != null; }
    public boolean isPushConfigured() { return pushToken != null; }
    public String getPushEnabled() { return pushToken != null ? "1" : "0"; }
    public boolean isFirstSession() { return false; }

    public void stopTracking() {
    }
}
