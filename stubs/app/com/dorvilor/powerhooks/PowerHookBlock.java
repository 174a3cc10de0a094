package com.dorvilor.powerhooks;

import com.dorvilor.incodeapi.ArtisanExperimentManager;

import java.util.Date;
import java.util.Map;

/**
 * Stand-in for the vendored SDK's power hook block: the app's code with its default data, the data
 * published by the vendor's playlist and an experiment's data, chosen as for ArtisanPowerHookVariable.
 */
public class PowerHookBlock {
    private final String friendlyName;
    private final Map<String, String> defaultData;
    private final ArtisanBlock block;
    private Map<String, String> publishedValue;
    private Map<String, String> experimentalValue;
    private Date start;
    private Date end;
    private String variationId;
    private String experimentId;

    public PowerHookBlock(String friendlyName, Map<String, String> defaultData, ArtisanBlock block) {
        this.friendlyName = friendlyName;
        this.defaultData = defaultData;
        this.block = block;
    }

    public boolean isRunning() {
        return experimentId != null && ArtisanExperimentManager.isRunning(ArtisanExperimentManager.getNowUTC(), start, end);
    }

    public Map<String, String> getCurrentData() {
        if (isRunning() && experimentalValue != null) return experimentalValue;
        return publishedValue != null ? publishedValue : defaultData;
    }

    /** Takes the experiment window and ids of the given block. */
    public void copyFields(PowerHookBlock other) {
        this.start = other.start;
        this.end = other.end;
        this.variationId = other.variationId;
        this.experimentId = other.experimentId;
    }

    public String getFriendlyName() { return friendlyName; }
    public Map<String, String> getDefaultData() { return defaultData; }
    public ArtisanBlock getBlock() { return block; }
    public Map<String, String> getPublishedValue() { return publishedValue; }
    public void setPublishedValue(Map<String, String> value) { this.publishedValue = value; }
    public Map<String, String> getExperimentalValue() { return experimentalValue; }
    public void setExperimentalValue(Map<String, String> value) { this.experimentalValue = value; }
    public Date getStart() { return start; }
    public Date getEnd() { return end; }
    public String getVariationId() { return variationId; }
    public String getExperimentId() { return experimentId; }
}
