package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Crosswalk's web view (not served here): it keeps the objects handed to page scripts; no page runs. */
public class XWalkView {
    private final Map<String, Object> interfaces = new HashMap<String, Object>();

    public void addJavascriptInterface(Object object, String name) {
        interfaces.put(name, object);
    }
}
