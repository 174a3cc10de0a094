/*
 * Holds one in-code experiment entry: a running variant, the published value used outside the run
 * window, the start and end dates bounding that window, and a variation id. getVariant picks
 * between the two values by asking ArtisanExperimentManager.isRunning at the current UTC time.
 * ArtisanPlaylist.getVariationIds reads the id and the dates directly. equals and hashCode use all
 * five fields as stored, so their results do not change with the clock.
 */
package com.dorvilor.playlist.model;

import com.dorvilor.incodeapi.ArtisanExperimentManager;
import com.dorvilor.serialization.SerializedName2;
import com.dorvilor.utils.ObjectUtils;

import java.util.Date;

public class ArtisanPlaylistInCodeEntry {

    /**
     * Together with endDate, bounds the window in which getVariant returns variant and
     * ArtisanPlaylist.getVariationIds counts this entry's id.
     */
    @SerializedName2(name="start_date")
    private Date startDate;

    @SerializedName2(name="end_date")
    private Date endDate;

    @SerializedName2(name="value")
    private String variant;

    /**
     * Returned by getVariant whenever the entry is not running.
     */
    @SerializedName2(name="published_value")
    private String publishedValue;

    /**
     * A null id leaves the entry out of ArtisanPlaylist.getVariationIds even while it is running.
     */
    @SerializedName2(name="variation_id")
    private String variationId;

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public ArtisanPlaylistInCodeEntry() {
    }

    /**
     * This variant getter will automatically select which variant to return, depending on
     * the start date and end date provided for the variant.
     */
    public String getVariant() {
        // The time is read on each call, so the same entry can return variant now and
        // publishedValue later without any field changing.
        Date utcDate = ArtisanExperimentManager.getNowUTC();
        boolean isRunning = ArtisanExperimentManager.isRunning(utcDate, startDate, endDate);
        if(isRunning) {
            return variant;
        } else {
            return publishedValue;
        }
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    /**
     * Returns the stored published value whatever the dates are, unlike getVariant.
     */
    public String getPublishedValue() {
        return publishedValue;
    }

    public void setPublishedValue(String publishedValue) {
        this.publishedValue = publishedValue;
    }

    public String getVariationId() {
        return variationId;
    }

    public void setVariationId(String variationId) {
        this.variationId = variationId;
    }



    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    @Override
    public boolean equals(Object another) {
        if (another == null) return false;
        if (another == this) return true;
        if (!(another instanceof ArtisanPlaylistInCodeEntry)) return false;
        ArtisanPlaylistInCodeEntry that = (ArtisanPlaylistInCodeEntry) another;

        // Both sides use the raw field, as hashCode does, so equality does not depend on the time.
        boolean variantsMatch = ObjectUtils.areEqual(this.variant, that.variant);
        boolean variationIdsMatch = ObjectUtils.areEqual(this.variationId, that.getVariationId());
        boolean startDatesMatch = ObjectUtils.areEqual(this.startDate, that.getStartDate());
        boolean endDatesMatch = ObjectUtils.areEqual(this.endDate, that.getEndDate());
        boolean publishedValuesMatch = ObjectUtils.areEqual(this.publishedValue, that.getPublishedValue());
        return variantsMatch && variationIdsMatch && startDatesMatch && endDatesMatch  && publishedValuesMatch;

    }

    @Override
    public int hashCode() {
        int hashCode = 53;
        // Hashes the raw variant field, as equals compares it.
        hashCode = hashCode * 37 + (variationId == null ? 0 : variationId.hashCode());
        hashCode = hashCode * 37 + (variant == null ? 0 : variant.hashCode());
        hashCode = hashCode * 37 + (startDate == null ? 0 : startDate.hashCode());
        hashCode = hashCode * 37 + (endDate == null ? 0 : endDate.hashCode());
        hashCode = hashCode * 37 + (publishedValue == null ? 0 : publishedValue.hashCode());

        return hashCode;
    }
}
