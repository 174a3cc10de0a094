package com.dorvilor.reverseengineering.models;

/** Stand-in for the vendored SDK's description of one view property: its name and type. */
public class PropertyMetaData {
    private String name;
    private String type;

    public static PropertyMetaData createPropertyMetaData(String name, String type) {
        PropertyMetaData metaData = new PropertyMetaData();
        metaData.name = name;
        metaData.type = type;
        return metaData;
    }

    public String getName() { return name; }
    public String getType() { return type; }
}
