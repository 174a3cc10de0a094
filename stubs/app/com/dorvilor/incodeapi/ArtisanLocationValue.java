package com.dorvilor.incodeapi;

/** Stand-in for the vendored SDK's location value of a profile variable. */
public class ArtisanLocationValue {
    private final double latitude;
    private final double longitude;

    public ArtisanLocationValue(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
}
