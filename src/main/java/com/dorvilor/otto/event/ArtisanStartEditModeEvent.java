package com.dorvilor.otto.event;

/**
 * Broadcast to all activities to go into edit mode.
 * 
 *
 */
public class ArtisanStartEditModeEvent {

}
