/*
 * Single callback with no arguments and no result, run through ArtisanManagerCallbackRunnable.
 */
package com.dorvilor.manager;

public interface ArtisanManagerCallback {

    void execute ();
}
