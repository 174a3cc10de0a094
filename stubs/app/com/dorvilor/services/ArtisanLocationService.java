package com.dorvilor.services;

import com.dorvilor.analytics.ArtisanLocation;

/** Stand-in for the vendored SDK's location provider: the app asks for no location permission, so no location is known. */
public class ArtisanLocationService {
    private ArtisanLocation lastLocation;

    public ArtisanLocationService(IArtisanService service) {
    }

    public void startUpdates() {
    }

    public ArtisanLocation getLastLocation() {
        return lastLocation;
    }
}
