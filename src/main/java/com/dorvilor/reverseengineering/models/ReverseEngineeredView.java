/*
 * Builds a tree that mirrors a live Android view hierarchy. Each node records the view's canonical
 * class name, a name tag, whether it is clickable and which property carries its context value. It
 * then reads properties using the metadata map and wraps each child view in a new node sharing
 * that map.
 */
package com.dorvilor.reverseengineering.models;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvilor.serialization.SerializedName2;
import com.dorvilor.exception.PropertyAccessException;
import com.dorvilor.holder.ClientHolder;
import com.dorvilor.utils.ArtisanDebug;
import com.dorvilor.viewmanagement.PropertyAccessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReverseEngineeredView {

    @SerializedName2(value = "class")
    private String className;

    private transient String nameTag;

    private transient Map<String, ViewMetaData> metaDataHierarchy = new HashMap<>();

    @SerializedName2(value = "isControl")
    private boolean isControl;

    @SerializedName2(value = "contextTagValueProperty")
    private String contextTagValueProperty;

    @SerializedName2(value = "properties")
    private Map<String, ReverseEngineeredProperty> properties = null;

    private transient View wrappedView;

    private transient List<ReverseEngineeredView> children = null;

    public ReverseEngineeredView(View view, Map<String, ViewMetaData> metaDataHierarchy) {
        this.wrappedView = view;
        this.metaDataHierarchy = metaDataHierarchy;

        // Looks up the id resource "artisan_view_id" in the app's own package; a tag stored under
        // it must be a String, or the cast below throws ClassCastException.
        int nameTagResourceId     = view.getResources().getIdentifier("artisan_view_id", "id", view.getContext().getPackageName());

        this.className      = view.getClass().getCanonicalName();
        this.nameTag        = (String) view.getTag(nameTagResourceId);
        this.isControl      = view.isClickable() || view.isLongClickable();
        this.contextTagValueProperty = applyContextTagValueProperty();

        // Properties are read after className and nameTag are set, as both are used there;
        // children come afterwards, recursing once per level of the view tree.
        reverseEngineerProperties();
        reverseEngineerChildViews();
    }

    /**
     * Adds nameTag after the metadata properties, so it replaces any property of that name they
     * produced; a null nameTag is stored as a null value.
     */
    private void addNameTag() {
        PropertyMetaData pmd = PropertyMetaData.createPropertyMetaData("nameTag", "string");
        try {
            ReverseEngineeredProperty prop = new ReverseEngineeredProperty("nameTag", nameTag, pmd);
            properties.put(prop.getName(), prop);
        } catch(PropertyAccessException e) {
            ArtisanDebug.e("problem creating nameTag property");
        }
    }

    private void reverseEngineerProperties() {
        properties = new HashMap<>();

        // Subtypes are merged in list order, so for a property name found under two subtypes the
        // later one wins. A listed class with an empty subtype list ends with only nameTag.
        if(metaDataHierarchy.containsKey(className)) {
            List<String> subtypes = metaDataHierarchy.get(className).getViewSubtypes();
            for (String type : subtypes) {
                properties.putAll(constructReverseEngineeredPropertiesForClass(type));
            }
        } else {
            // Each listed subtype, and android.view.View for unlisted classes, needs its own entry
            // in the map, because the lookup in constructReverseEngineeredPropertiesForClass has
            // no null check.
            properties.putAll(constructReverseEngineeredPropertiesForClass("android.view.View"));
        }

        addNameTag();
    }

    private void reverseEngineerChildViews() {
        children = new ArrayList<>();

        // Views that are not ViewGroups get an empty, non-null child list.
        if (wrappedView instanceof ViewGroup) {
            ViewGroup wrappedViewGroup = (ViewGroup) wrappedView;
            for (int viewIndex = 0; viewIndex < wrappedViewGroup.getChildCount(); viewIndex++) {
                View view = wrappedViewGroup.getChildAt(viewIndex);

                ReverseEngineeredView child = new ReverseEngineeredView(view, metaDataHierarchy);
                children.add(child);
            }
        }
    }

    private Map<String, ReverseEngineeredProperty> constructReverseEngineeredPropertiesForClass(String className) {
        Map<String, ReverseEngineeredProperty> properties = new HashMap<>();
        // Properties are keyed by the name from their metadata; one whose read throws
        // PropertyAccessException is left out, not stored as null.
        for (PropertyMetaData propertyMetaData : metaDataHierarchy.get(className).getProperties().values()) {
            try {
                ReverseEngineeredProperty property = constructProperty(propertyMetaData);
                properties.put(property.getName(), property);
            } catch(PropertyAccessException ex) {
                // properties that cannot be constructed are skipped
            }
        }

        return properties;
    }

    private ReverseEngineeredProperty constructProperty(PropertyMetaData propertyMetaData) throws PropertyAccessException {
        String name = propertyMetaData.getName();

        ClientHolder<Object> holder = PropertyAccessor.readProperty(propertyMetaData, wrappedView);
        // A read that yields no value passes null, so the property gets its default by name or
        // stays null.
        if (holder.hasValue()) {
            return new ReverseEngineeredProperty(name, holder.getValue(), propertyMetaData);
        } else {
            return new ReverseEngineeredProperty(name, null, propertyMetaData);
        }
    }

    private String applyContextTagValueProperty() {
        String contextTagValueProperty = null;

        // Only TextView and its subclasses, such as Button or EditText, get "text"; other views
        // get null.
        if(wrappedView instanceof TextView) {
            contextTagValueProperty = "text";
        }

        return contextTagValueProperty;
    }

    public String getClassName() { return className; }
    public String getNameTag() { return nameTag; }
    public String getContextTagValueProperty() { return contextTagValueProperty; }
    public boolean isControl() { return isControl; }

    public Map<String, ReverseEngineeredProperty> getProperties() {
        return properties;
    }

    public List<ReverseEngineeredView> getChildren() {
        return children;
    }
}
