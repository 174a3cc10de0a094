package com.dorvilor.otto.event;

/**
 * The User profile in memory has been updated.
 * 
 *
 */
public class UserProfileUpdatedEvent {

    /**
     * Carries no data; subscribers read the updated profile from memory.
     */
    public UserProfileUpdatedEvent() {
    }

}
