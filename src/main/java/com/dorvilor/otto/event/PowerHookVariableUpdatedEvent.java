package com.dorvilor.otto.event;

import com.dorvilor.powerhooks.ArtisanPowerHookVariable;

/**
 * This is fired to signal that a powerhook has been updated.
 * 
 *
 */
public class PowerHookVariableUpdatedEvent {

    private ArtisanPowerHookVariable variable;

    /**
     * Carries the updated variable so subscribers need not look it up again.
     */
    public PowerHookVariableUpdatedEvent(ArtisanPowerHookVariable variable) {
        this.variable = variable;
    }

    public ArtisanPowerHookVariable getArtisanPowerHookVariable() {
        return variable;
    }
}
