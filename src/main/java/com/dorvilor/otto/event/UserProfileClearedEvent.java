package com.dorvilor.otto.event;

/**
 * Event that occurs when the user profile is cleared.
 * 
 *
 */
public class UserProfileClearedEvent {

    /**
     * Carries no data; the profile is already cleared when this is posted.
     */
    public UserProfileClearedEvent() {
    }

}
