/*
 * Models the payload JSON of a push: a primary open action under "ANA" and a fallback under
 * "ANAF". Each action names a power hook block with parameters, a deep-link URL and an auto-cancel
 * flag. Every query below goes through getOpenAction, so the fallback counts only when the primary
 * is absent.
 */
package com.dorvilor.push;

import com.dorvilor.serialization.SerializedName2;
import com.dorvilor.json.JsonSerializer;

import java.util.Map;

public class ArtisanPushPayload {

    @SerializedName2(value = "ANA")
    private ArtisanPushOpenAction openAction;

    @SerializedName2(value = "ANAF")
    private ArtisanPushOpenAction fallbackOpenAction;

    /**
     * A non-static inner class, so each instance is tied to an enclosing ArtisanPushPayload.
     */
    public class ArtisanPushOpenAction {

        @SerializedName2(value = "PH")
        private String powerHookBlockId;

        @SerializedName2(value = "PHP")
        private Map<String, String> powerHookBlockParameters;

        @SerializedName2(value = "URL")
        private String deepLinkURL;

        @SerializedName2(value = "D")
        private String autoCancelFlag;

        public ArtisanPushOpenAction(){}

        public String getPowerHookBlockId() {
            return powerHookBlockId;
        }

        public Map<String, String> getPowerHookBlockParameters() {
            return powerHookBlockParameters;
        }

        public String getDeepLinkURL() {
            return deepLinkURL;
        }

        /**
         * Auto-cancel unless the flag is present and differs from "1": null gives true, "1" true,
         * "0" false.
         */
        public boolean isAutoCancelNotification() {
            return autoCancelFlag == null || "1".equals(autoCancelFlag);
        }

        public boolean isNeitherPowerHookNorDeepLink() {
            return powerHookBlockId == null && deepLinkURL == null;
        }

    }

    public final ArtisanPushOpenAction getOpenAction() {

        ArtisanPushOpenAction actionToReturn = openAction;

        // A primary action that is present but empty still wins; its fields are not merged with
        // the fallback.
        if (openAction == null && fallbackOpenAction != null) {
            actionToReturn = fallbackOpenAction;
        }

        return actionToReturn;
    }

    public final boolean hasPowerHook() {
        return getOpenAction() != null && getOpenAction().getPowerHookBlockId() != null;
    }

    public final boolean hasDeepLink() {
        return getOpenAction() != null && getOpenAction().getDeepLinkURL() != null;
    }

    /**
     * True with no action at all, or when the chosen action has neither a power hook id nor a deep
     * link.
     */
    public final boolean hasNoOpenAction() {
        return getOpenAction() == null || getOpenAction().isNeitherPowerHookNorDeepLink();
    }

    @Override
    public String toString() {
        return JsonSerializer.getInstance().toJson(this, ArtisanPushPayload.class );
    }

}
