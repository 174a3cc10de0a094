/*
 * Carries the push switch, the sender id and the notification builder. The builder is never null:
 * each constructor makes a default one, and a null builder argument keeps it.
 */
package com.dorvilor.push;

public class ArtisanPushNotificationSettings {
    private boolean pushEnabled = false;
    private String pushSenderId;
    private ArtisanNotificationBuilder builder;

    public ArtisanPushNotificationSettings(){
        builder = new ArtisanNotificationBuilder();
    }

    public ArtisanPushNotificationSettings(String senderId){
        pushEnabled = true;
        pushSenderId = senderId;
        builder = new ArtisanNotificationBuilder();
    }

    public ArtisanPushNotificationSettings(String senderId, ArtisanNotificationBuilder builder){
        this(senderId);
        if(builder != null) {
            this.builder = builder;
        }
    }

    /**
     * False for the no-argument constructor, and also when a null sender id was passed, though
     * pushEnabled is then true.
     */
    public boolean isPushEnabledAndSenderIdSet(){
        return pushEnabled && pushSenderId != null;
    }
    public String getPushSenderId(){
        return pushSenderId;
    }
    public ArtisanNotificationBuilder getBuilder() {
        return builder;
    }
}
