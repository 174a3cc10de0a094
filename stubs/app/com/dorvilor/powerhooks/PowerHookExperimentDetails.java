package com.dorvilor.powerhooks;

/** Stand-in for the vendored SDK's details of the experiment running on a power hook. */
public class PowerHookExperimentDetails {
    public final String hookId;
    public final String experimentId;
    public final String variationId;

    public PowerHookExperimentDetails(String hookId, ArtisanPowerHookVariable variable) {
        this.hookId = hookId;
        this.experimentId = variable.getExperimentId();
        this.variationId = variable.getVariationId();
    }

    public PowerHookExperimentDetails(String hookId, PowerHookBlock block) {
        this.hookId = hookId;
        this.experimentId = block.getExperimentId();
        this.variationId = block.getVariationId();
    }
}
