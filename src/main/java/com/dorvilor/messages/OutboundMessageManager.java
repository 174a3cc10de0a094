/*
 * Builds outbound protocol messages as JSON strings. Each builder creates an ArtisanMessage for
 * one command name, fills a fresh HashMap as its data, sets the device id on some messages and
 * serializes the result through the shared JsonSerializer. All methods are static and share no
 * state, so calls need no order.
 */
package com.dorvilor.messages;

import com.dorvilor.json.JsonSerializer;
import com.dorvilor.reverseengineering.models.ReverseEngineeredView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OutboundMessageManager {

    public static ArtisanMessage buildBaseMessage(String command) {
        return new ArtisanMessage(command);
    }

    public static String buildEventActuationMessage(String controlName, String controlType, String controlEvent, String actuationType, List<HashMap<String, Object>> actions) {
        // Unlike the other builders, this one never calls setDeviceId, so the message carries no
        // device id.
        final ArtisanMessage artisanMessage = buildBaseMessage("eventActuated");
        final HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("name", controlName);
        data.put("type", controlType);
        data.put("event", controlEvent);
        data.put("actions", actions);
        data.put("eventType", actuationType);
        artisanMessage.setData(data);
        return OutboundMessageManager.serialize(artisanMessage);
    }

    public static String buildScreenDefinitionUpdateMessage(String screenName, String deviceId, ReverseEngineeredView view) {
        // Sent under the triggerEvent command with the event name in data. The view, screen name
        // and platform fields sit in a nested payload map that the serializer turns into a nested
        // JSON object.
        final ArtisanMessage artisanMessage = buildBaseMessage("triggerEvent");
        final HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("name", "screenDefinitionUpdate");
        data.put("deviceId", deviceId);
        final HashMap<String, Object> payloadData = new HashMap<String, Object>();
        payloadData.put("definition", view);
        payloadData.put("idiom", "Android");
        payloadData.put("os", "Android");
        payloadData.put("autoLayout", "0");
        payloadData.put("screenName", screenName);

        data.put("payload", payloadData);
        artisanMessage.setDeviceId(deviceId);
        artisanMessage.setData(data);
        return OutboundMessageManager.serialize(artisanMessage);
    }

    public static String buildScreenChangedMessage(String screenName, String deviceId) {
        ArtisanMessage artisanMessage = buildBaseMessage("screenChange");
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("deviceId", deviceId);
        data.put("interfaceIdiom", "Android");
        data.put("screenName", screenName);
        // This is the two-character string "[]", not a list, so it is serialized as a JSON string
        // and not as an array.
        data.put("screenNames", "[]");
        artisanMessage.setDeviceId(deviceId);
        artisanMessage.setData(data);
        return OutboundMessageManager.serialize(artisanMessage);
    }

    /**
     * Addresses the reply back to the sender. The incoming message's data values deviceId and
     * callbackId become targetDeviceId and callbackId. The casts throw ClassCastException if
     * either value is not a String.
     */
    public static String buildCallbackMessage(ArtisanMessage callbackArtisanMessage, Map<String, Object> data, String deviceId) {
        ArtisanMessage outboundMessage = buildBaseMessage("messageCallback");

        HashMap<String, Object> nestedData = new HashMap<String, Object>();
        nestedData.put("deviceId", deviceId);
        nestedData.put("targetDeviceId", (String) callbackArtisanMessage.getData().get("deviceId"));
        nestedData.put("callbackId", (String) callbackArtisanMessage.getData().get("callbackId"));
        // The caller's entries are copied after the fixed keys, so a caller key with the same name
        // replaces one. For example, data {"deviceId": "b"} overwrites the deviceId argument. Null
        // data adds nothing.
        if (data != null) {
            Set<String> keys = data.keySet();
            for (String key : keys) {
                nestedData.put(key, data.get(key));
            }
        }
        outboundMessage.setDeviceId(deviceId);
        outboundMessage.setData(nestedData);
        return OutboundMessageManager.serialize(outboundMessage);
    }

    public static String serialize(ArtisanMessage artisanMessage) {
        return JsonSerializer.getInstance().toJson(artisanMessage);
    }
}
