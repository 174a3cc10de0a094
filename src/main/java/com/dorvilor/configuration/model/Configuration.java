/*
 * Holds flags and user-defined values bound to serialized keys through SerializedName2
 * annotations, and renders them as text for logging.
 */
package com.dorvilor.configuration.model;

import com.dorvilor.serialization.SerializedName2;

import java.util.HashMap;

public class Configuration {
    /**
     * The field initializer makes a freshly constructed Configuration active.
     */
    @SerializedName2(value = "active")
    private boolean active = true;
    @SerializedName2(value = "permanently_disabled")
    private boolean permanentlyDisabled;
    @SerializedName2(value = "analytics_always_on")
    private boolean analyticsAlwaysOn;
    @SerializedName2(value = "design_mode")
    private boolean designMode;
    @SerializedName2(value = "user_defined")
    private HashMap<String, Object> userDefined;

    @Override
    public String toString() {
        // The active flag is left out, and designMode appears under the label
        // EnableArtisanGesture.
        return "Playlist Config - AnalyticsAlwaysOn: " + this.analyticsAlwaysOn + " EnableArtisanGesture: " + this.designMode + " PermanentyDisabled: " + this.permanentlyDisabled + " UserDefined: " + this.userDefined;
    }
}
