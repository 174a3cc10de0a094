package com.dorvilor.otto.event;

/**
 * Fired when changes are unwound.
 * 
 *
 */
public class ArtisanChangesUnwound {

}
