package com.dorvilor.messages.commands;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the vendored SDK's reply to a power hook upload: the reply's JSON object. */
public class PowerHookUploadResponse extends HashMap<String, Object> {

    public Map<String, Object> getMap() {
        return this;
    }
}
