/*
 * Extends Android's Location with country, locality, administrative-area and geocoordinate strings
 * plus a validity flag; the analytics manager reads these strings to build its geo variables.
 */
package com.dorvilor.analytics;

import android.location.Location;

public class ArtisanLocation extends Location {
    String administrativeArea;
    String country;
    String geocoordinate;
    String locality;
    boolean valid = true;

    /**
     * All four text fields start null and the instance is valid.
     */
    public ArtisanLocation() {
        super("Artisan");
    }

    public ArtisanLocation(Location location) {
        super(location);
        // Longitude comes first, then latitude: longitude 2.35 and latitude 48.85 give
        // "2.35,48.85".
        this.geocoordinate = location.getLongitude() + "," + location.getLatitude();
    }

    public ArtisanLocation(ArtisanLocation customLocation) {
        // Copies the Location data and all four text fields. valid is not copied, so the copy
        // starts valid.
        super(customLocation);
        this.country = customLocation.country;
        this.locality = customLocation.locality;
        this.geocoordinate = customLocation.geocoordinate;
        this.administrativeArea = customLocation.administrativeArea;
    }

    /**
     * The only constructor that can mark an instance invalid; the others leave valid true.
     */
    public ArtisanLocation(boolean isValid) {
        super("Artisan");
        this.valid = isValid;
    }

    public boolean isValid() {
        return this.valid;
    }

    public String getCountry() {
        return this.country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLocality() {
        return this.locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getGeocoordinate() {
        return this.geocoordinate;
    }

    public void setGeocoordinate(String geocoordinate) {
        this.geocoordinate = geocoordinate;
    }

    public String getAdministrativeArea() {
        return this.administrativeArea;
    }

    public void setAdministrativeArea(String administrativeArea) {
        this.administrativeArea = administrativeArea;
    }
}
