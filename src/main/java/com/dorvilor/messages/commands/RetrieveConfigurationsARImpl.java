package com.dorvilor.messages.commands;

import com.dorvilor.http.ResponseCallbacks;
import com.dorvilor.http.RequestError;
import com.dorvilor.auth.AuthenticationHelper;
import com.dorvilor.messages.ArtisanMessage;
import com.dorvilor.messages.BaseExecutor;
import com.dorvilor.messages.OutboundMessageManager;
import com.dorvilor.network.JsonRequest;
import com.dorvilor.powerhooks.ArtisanPowerHookVariable;
import com.dorvilor.powerhooks.PowerHookBlock;
import com.dorvilor.powerhooks.PowerHookManager;
import com.dorvilor.powerhooks.PowerHookUpload;
import com.dorvilor.utils.ArtisanDebug;
import com.dorvilor.reflection.TypeReference;
import com.dorvilor.json.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

public class RetrieveConfigurationsARImpl extends BaseExecutor {

    @Override
    public void execute(final ArtisanMessage artisanMessage) {
        // The JSON is built before queueing, so it captures the Power Hooks registered at that
        // moment.
        JsonRequest<PowerHookUploadResponse> newRequest = buildJsonRequest(artisanMessage, getPowerHookJson());
        getService().getRequestQueue().add(newRequest);
    }

    /**
     * Method responsible for constructing the Json request and handling error and success responses
     * @param artisanMessage The artisan message we are responding to
     * @return The request to send to the server
     */
    private JsonRequest<PowerHookUploadResponse> buildJsonRequest(final ArtisanMessage artisanMessage, String jsonToUpload) {
        String apiUrl = getService().getArtisanAPI().getPowerHookUploadUrl();
        PowerHookUploadSuccessListener powerHookUploadSuccessListener = new PowerHookUploadSuccessListener(artisanMessage);
        PowerHookUploadErrorListener powerHookUploadErrorListener = new PowerHookUploadErrorListener();
        // The anonymous subclass keeps the generic argument, which a plain class literal would
        // lose.
        Type powerHookUploadType = new TypeReference<PowerHookUploadResponse>() {}.getType();
        // Method 1 is the request method code; the response is parsed to PowerHookUploadResponse
        // through the captured Type.
        return new JsonRequest<PowerHookUploadResponse>(1,
                apiUrl, jsonToUpload, powerHookUploadType, powerHookUploadSuccessListener, powerHookUploadErrorListener);
    }

    /**
     * Method for bundling up the PowerHooks to upload
     * @return The Json string of Power Hooks
     */
    private String getPowerHookJson() {
        Map<String, ArtisanPowerHookVariable> powerHookVariableMap = PowerHookManager.getAllVariables();
        Map<String, PowerHookBlock> powerHookBlockMap = PowerHookManager.getAllBlocks();
        String appId = getService().getConfiguration().getAppId();
        String deviceId = getService().getState().getAppDeviceId();
        // The last argument "2" is sent with the upload as is.
        PowerHookUpload upload = new PowerHookUpload(powerHookVariableMap, powerHookBlockMap, appId, deviceId, "2");
        return JsonSerializer.getInstance().toJson(upload);
    }

    /**
     * Method for sending the callback message to the server
     * @param originatingMessage The original message from the server
     * @param data The data dictionary from the upload response
     */
    private void sendCallbackMessage(ArtisanMessage originatingMessage, Map<String, Object> data) {
        String deviceId = getService().getState().getDeviceId();
        // Writes into the response map, so that map must be mutable and any existing app_id is
        // replaced.
        data.put("app_id", getService().getConfiguration().getAppId());
        String callbackMessage = OutboundMessageManager.buildCallbackMessage(originatingMessage, data, deviceId);
        getService().getMessageManager().sendMessage(callbackMessage);
    }

    /**
     * Internal class implementing the error listener for uploading the PowerHooks
     */
    public class PowerHookUploadErrorListener implements ResponseCallbacks.ErrorListener {
        public PowerHookUploadErrorListener() { }

        @Override
        public void onErrorResponse(RequestError error)
        {
            ArtisanDebug.e("Error uploading PowerHooks to Artisan", error);
            // Only a 401 clears the token and logs out; other errors, or a missing network
            // response, are only logged.
            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                ArtisanDebug.d("ArtisanAuthentication", "Removing old authentication token and logging out due to access denied API response");
                AuthenticationHelper.clearAuthToken();
                AuthenticationHelper.logout(getService());
            }
        }
    }

    /**
     * Internal class implementing the success listener for uploading the PowerHooks
     */
    public class PowerHookUploadSuccessListener implements ResponseCallbacks.SuccessListener<PowerHookUploadResponse> {

        private ArtisanMessage originalMessage;

        public PowerHookUploadSuccessListener(ArtisanMessage originatingMessage) {
            this.originalMessage = originatingMessage;
        }

        @Override
        public void onResponse(PowerHookUploadResponse response)
        {
            // The response map must be non-null, since sendCallbackMessage writes into it.
            sendCallbackMessage(originalMessage, response.getMap());
        }
    }


}
