/*
 * Marker event with no data; its type alone signals service destruction.
 */
package com.dorvilor.otto.event;

public class ArtisanServiceDestroyedEvent {

   

    public ArtisanServiceDestroyedEvent() {
        
    }

}
