/*
 * Turns the extras of a received push into a message: the alert text, a JSON payload parsed into
 * ArtisanPushPayload, the push and campaign ids, and a report delay in seconds. Queries on power
 * hooks, deep links and auto-cancel go to the payload. When it is absent they answer false, false
 * and true. toJson serializes the whole message.
 */
package com.dorvilor.push;

import android.os.Bundle;
import android.text.TextUtils;

import com.dorvilor.serialization.SerializedName2;
import com.dorvilor.json.JsonSerializer;
import com.dorvilor.utils.ArtisanDebug;

public class ArtisanPushMessage {

    @SerializedName2(value = "alertMessage")
    private String alertMessage;

    @SerializedName2(value = "payload")
    private ArtisanPushPayload payload;

    @SerializedName2(value = "artisanPushId")
    private String artisanPushId;

    @SerializedName2(value = "campaignId")
    private String campaignId;

    @SerializedName2(value = "appName")
    private String appName;

    @SerializedName2(value = "secondsToReport")
    private int secondsToReport;

    /**
     * Reads every value from String extras; a missing key leaves its field null, or 0 for
     * secondsToReport.
     */
    public ArtisanPushMessage(Bundle extras, String appName) {
        this.appName = appName;
        this.alertMessage = extras.getString("alert");

        String payloadJson = extras.getString("payload");
        // An empty or missing payload and one that fails to parse both leave payload null; a parse
        // error is only logged.
        if (!TextUtils.isEmpty(payloadJson)) {
            try {
                payload = JsonSerializer.getInstance().fromJson(payloadJson, ArtisanPushPayload.class);
            } catch (Exception e) {
                ArtisanDebug.e("Error parsing push payload Error: " + e.getLocalizedMessage() + " - Payload: "+payloadJson);
            }
        }
        artisanPushId = extras.getString("ARTPID");
        campaignId = extras.getString("CAMPAIGN_ID");
        String secondsToReport = extras.getString("LENGTH_TO_REPORT");
        if (secondsToReport != null) {
            // Not caught here: a value such as "abc" makes parseInt throw NumberFormatException
            // out of the constructor.
            this.secondsToReport = Integer.parseInt(secondsToReport);
        }
    }

    public final boolean hasPowerHook() {
        return payload == null ? false : payload.hasPowerHook();
    }

    public final boolean hasDeepLink() {
        return payload == null ? false : payload.hasDeepLink();
    }

    public final String toJson() {
        return JsonSerializer.getInstance().toJson(this);
    }

    public final String getAlertMessage() {
        return alertMessage;
    }

    public final ArtisanPushPayload getPayload() {
        return payload;
    }

    public final String getArtisanPushId() {
        return artisanPushId;
    }

    public final String getAlertText() {
        return alertMessage;
    }

    public final String getAppName() {
        return appName;
    }

    public final boolean isAutoCancel() {
        // Without a payload or an open action the notification auto-cancels; otherwise the chosen
        // open action's flag decides.
        return (payload  != null && payload.getOpenAction() != null) ? payload.getOpenAction().isAutoCancelNotification() : true;
    }

	/**
	 * Yields 0 for a null push id, so all messages without one share that value.
	 */
	public final int getArtisanPushIdHashCode() {
		return artisanPushId != null ? artisanPushId.hashCode() : 0;
	}

    public final String getCampaignId() {
        return campaignId;
    }

    public final int getSecondsToReport() {
        return secondsToReport;
    }
}
