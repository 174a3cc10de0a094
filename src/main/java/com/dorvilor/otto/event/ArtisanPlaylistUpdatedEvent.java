package com.dorvilor.otto.event;

/**
 * This is fired when the playlist has finished updating.
 * 
 *
 */
public class ArtisanPlaylistUpdatedEvent {

    /**
     * Carries no data; subscribers reload whatever playlist state they need.
     */
    public ArtisanPlaylistUpdatedEvent() {
    }

}
