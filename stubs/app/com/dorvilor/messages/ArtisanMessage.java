package com.dorvilor.messages;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the vendored SDK's designer server message: a command, the device id and its data. */
public class ArtisanMessage {
    private String command;
    private String deviceId;
    private Map<String, Object> data = new HashMap<String, Object>();

    public ArtisanMessage(String command) {
        this.command = command;
    }

    public String getCommand() { return command; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public Map<String, Object> getData() { return data; }
    public void setData(Map<String, Object> data) { this.data = data; }
}
