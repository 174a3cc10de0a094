package com.dorvilor.powerhooks;

import com.dorvilor.incodeapi.ArtisanExperimentManager;

import java.util.Date;

/**
 * Stand-in for the vendored SDK's power hook variable: a default value, the value published by the
 * vendor's playlist and an experiment's value. The experiment's value wins while its experiment
 * runs, then the published value, then the default.
 */
public class ArtisanPowerHookVariable {
    private final String hookId;
    private final String friendlyName;
    private final String defaultValue;
    private String publishedValue;
    private String experimentalValue;
    private Date start;
    private Date end;
    private String variationId;
    private String experimentId;

    public ArtisanPowerHookVariable(String hookId, String friendlyName, String defaultValue) {
        this.hookId = hookId;
        this.friendlyName = friendlyName;
        this.defaultValue = defaultValue;
    }

    public boolean isRunning() {
        return experimentId != null && ArtisanExperimentManager.isRunning(ArtisanExperimentManager.getNowUTC(), start, end);
    }

    public String getCurrentValue() {
        if (isRunning() && experimentalValue != null) return experimentalValue;
        return publishedValue != null ? publishedValue : defaultValue;
    }

    public ArtisanPowerHookVariable copy() {
        ArtisanPowerHookVariable copy = new ArtisanPowerHookVariable(hookId, friendlyName, defaultValue);
        copy.publishedValue = publishedValue;
        copy.experimentalValue = experimentalValue;
        copy.start = start;
        copy.end = end;
        copy.variationId = variationId;
        copy.experimentId = experimentId;
        return copy;
    }

    public String getHookId() { return hookId; }
    public String getFriendlyName() { return friendlyName; }
    public String getDefaultValue() { return defaultValue; }
    public String getPublishedValue() { return publishedValue; }
    public void setPublishedValue(String value) { this.publishedValue = value; }
    public String getExperimentalValue() { return experimentalValue; }
    public void setExperimentalValue(String value) { this.experimentalValue = value; }
    public Date getStart() { return start; }
    public void setStart(Date start) { this.start = start; }
    public Date getEnd() { return end; }
    public void setEnd(Date end) { this.end = end; }
    public String getVariationId() { return variationId; }
    public void setVariationId(String variationId) { this.variationId = variationId; }
    public String getExperimentId() { return experimentId; }
    public void setExperimentId(String experimentId) { this.experimentId = experimentId; }
}
