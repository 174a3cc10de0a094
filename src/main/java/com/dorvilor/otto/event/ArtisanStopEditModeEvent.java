package com.dorvilor.otto.event;

/**
 * Broadcast to all activities to leave edit mode.
 * 
 *
 */
public class ArtisanStopEditModeEvent {

}
