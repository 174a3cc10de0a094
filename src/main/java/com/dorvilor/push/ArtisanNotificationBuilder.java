package com.dorvilor.push;

import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.dorvilor.services.ArtisanService;
import com.dorvilor.utils.ArtisanDebug;

/**
 * Collects optional notification settings; each value has a matching "set" flag so build() applies
 * only what the caller chose and leaves every other builder default untouched.
 */
public class ArtisanNotificationBuilder {

    private boolean autoCancel;
    private String sortKey;
    private String groupKey;
    private int argb;
    private int visibility;
    private int largeIconId;
    private int smallIconId;

    /**
     * A flag is needed per field because the value alone cannot tell "unset" from a chosen false,
     * 0 or null.
     */
    private boolean autoCancelSet;
    private boolean sortKeySet;
    private boolean groupKeySet;
    private boolean colorSet;
    private boolean visibilitySet;
    private boolean largeIconSet;
    private boolean smallIconSet;

    /**
     * Set a drawable resource id for the small icon of the push notification.
     * @param iconId - drawable resource id within your own apk (R.drawable.icon).
     */
    public void setSmallIcon(int iconId) {
        this.smallIconSet = true;
        this.smallIconId = iconId;
    }

    /**
     * Set a drawable resource id for the large icon of the push notification.
     * @param iconId - drawable resource id within your own apk (R.drawable.icon).
     */
    public void setLargeIcon(int iconId) {
        this.largeIconSet = true;
        this.largeIconId = iconId;
    }

    /**
     * Set whether the push notification should auto cancel when opened.
     * @param autoCancel - whether the notification should be canceled when the user clicks the notification
     */
    public void setAutoCancel(boolean autoCancel) {
        this.autoCancelSet = true;
        this.autoCancel = autoCancel;
    }

    /**
     * Set the push notification sort key.
     * @param sortKey - push notification sort key
     */
    public void setSortKey(String sortKey) {
        this.sortKeySet = true;
        this.sortKey = sortKey;
    }

    /**
     * Set the push notification group.
     * @param groupKey - push notification group
     */
    public void setGroup(String groupKey) {
        this.groupKeySet = true;
        this.groupKey = groupKey;
    }


    /**
     * Set the push notification color. Color should be expressed in the format: 0xAARRGGBB
     * @param color - push notification color
     */
    public void setColor(int color) {
        this.colorSet = true;
        this.argb = color;
    }

    /**
     * Set the push notification public version's visibility.
     * @param visibility - push notification public version's visibilty
     */
    public void setVisibility(int visibility) {
        this.visibilitySet = true;
        this.visibility = visibility;
    }

    /**
     * Creates a fresh builder on every call from the application context in ArtisanService, so
     * that context must be initialized before build() runs.
     */
    public NotificationCompat.Builder build() {
        NotificationCompat.Builder toReturn = new NotificationCompat.Builder(ArtisanService.APP_CONTEXT);
        if(autoCancelSet){
            toReturn.setAutoCancel(autoCancel);
        }
        if(smallIconSet){
            toReturn.setSmallIcon(smallIconId);
        }
        if(largeIconSet){
            // The large icon is decoded from the resource id at build time, not when setLargeIcon
            // is called, so an invalid id surfaces only here.
            toReturn.setLargeIcon(BitmapFactory.decodeResource(ArtisanService.APP_CONTEXT.getResources(), largeIconId));
        }
        if(sortKeySet){
            toReturn.setSortKey(sortKey);
        }
        if(groupKeySet){
            toReturn.setGroup(groupKey);
        }
        if(colorSet) {
            // setColor and setVisibility can throw with an older support library; the exception is
            // logged and the rest of the builder is still returned.
            try {
                toReturn.setColor(argb);
            } catch (Exception e) {
                ArtisanDebug.e("Cannot set color on notification builder. Make sure you have the latest revision of the Android Support Library v4 (22.+)", e);
            }
        }

        if(visibilitySet) {
            try {
                toReturn.setVisibility(visibility);
            } catch (Exception e) {
                ArtisanDebug.e("Cannot set visibility on notification builder. Make sure you have the latest revision of the Android Support Library v4 (22.+)", e);
            }
        }

        return toReturn;
    }

    /**
     * True once any setter has been called, even if it was called with a default-looking value
     * such as false or 0.
     */
    public boolean hasCustomization() {
        return autoCancelSet
                || colorSet
                || groupKeySet
                || largeIconSet
                || smallIconSet
                || sortKeySet
                || visibilitySet;
    }
}
