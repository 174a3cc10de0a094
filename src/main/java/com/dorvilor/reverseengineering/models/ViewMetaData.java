/*
 * Describes one view class for ReverseEngineeredView: its name, the class names whose properties
 * apply to it, and its property metadata by name.
 */
package com.dorvilor.reverseengineering.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewMetaData {

    private final String className;

    private final List<String> viewSubtypes;

    private final Map<String, PropertyMetaData> properties;

    /**
     * Stores the given list and map themselves, so later changes by the caller show through the
     * getters.
     */
    public ViewMetaData(String className, ArrayList<String> viewSubtypes, HashMap<String, PropertyMetaData> properties) {
        this.className = className;
        this.viewSubtypes   = viewSubtypes;
        this.properties     = properties;
    }

    /**
     * Gives an empty name, no subtypes and no properties.
     */
    public ViewMetaData() {
        this.className = new String();
        this.viewSubtypes = new ArrayList<>();
        this.properties = new HashMap<>();
    }

    public String getClassName() {
        return className;
    }

    public List<String> getViewSubtypes() {
        return viewSubtypes;
    }

    public Map<String, PropertyMetaData> getProperties() {
        return properties;
    }
}
