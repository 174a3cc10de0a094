package com.dorvilor.otto.event;

/**
 * Fired when Changes are succesfully applied.
 *
 */
public class ArtisanChangesApplied {

}
