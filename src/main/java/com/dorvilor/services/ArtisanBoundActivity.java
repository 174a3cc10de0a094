package com.dorvilor.services;

/**
 * An Activity that gives access to the ArtisanService it is bound to
 */
public interface ArtisanBoundActivity {


    /**
     * Returns the service this activity is bound to.
     */
    public ArtisanService getArtisanService();
}
