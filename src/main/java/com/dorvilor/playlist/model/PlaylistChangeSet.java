/*
 * Holds an uploaded URL and a map of view property changes keyed by name, with a merge that folds
 * another change set's properties into this one. equals checks the URL, then every key of this map
 * against the other map, then the sizes. hashCode mixes the URL with the raw map.
 */
package com.dorvilor.playlist.model;

import com.dorvilor.serialization.SerializedName2;

import java.util.HashMap;
import java.util.Map;

public class PlaylistChangeSet {

    @SerializedName2(name="uploaded_url")
    private String url;

    @SerializedName2(name="view_changes")
    private Map<String, PlaylistChangeSetValue> propertyValues;

    public String getUrl() {
        return url;
    }

    /**
     * Returns a fresh empty map when none is set, so puts into that result are lost; merge or
     * setPropertyValues store values.
     */
    public Map<String, PlaylistChangeSetValue> getPropertyValues() {
        if(propertyValues == null) {
            return new HashMap<String, PlaylistChangeSetValue>();
        }
        return propertyValues;
    }

    public void setPropertyValues(Map<String, PlaylistChangeSetValue> propertyValues) {
        this.propertyValues = propertyValues;
    }


    @Override
    public boolean equals(Object another) {
        if (another == null) return false;
        if (another == this) return true;
        if (!(another instanceof PlaylistChangeSet)) return false;
        PlaylistChangeSet that = (PlaylistChangeSet) another;

        boolean urlsEqual = this.url == null ? that.getUrl() == null : url.equals(that.getUrl());
        boolean elementsMatch = true;

        for (String key : this.getPropertyValues().keySet()) {
            PlaylistChangeSetValue value = this.getPropertyValues().get(key);
            PlaylistChangeSetValue changeSetValue = that.getPropertyValues().get(key);
            if (!value.equals(changeSetValue)) {
                elementsMatch = false;
                break;
            }
        }

        boolean sizesMatch =    (this.getPropertyValues().keySet().size() == that.getPropertyValues().keySet().size());

        return (urlsEqual && elementsMatch && sizesMatch );
    }

    @Override
    public int hashCode() {
        int result = 53;

        result = result * 37 + (url == null ? 0 : url.hashCode());
        // A null map hashes to 0, as does an empty HashMap, so sets that are equal under the
        // getter's null-to-empty rule hash alike.
        result = result * 37 + (propertyValues == null ? 0 : propertyValues.hashCode());

        return result;
    }

    public void merge(PlaylistChangeSet canvasUpdateChanges) {
        Map<String, PlaylistChangeSetValue> toAdd = canvasUpdateChanges.getPropertyValues();
        // The URL is taken from the other set only when this one had no map yet, so later merges
        // keep the first URL; merging {a:1} then {a:2,b:3} leaves {a:2,b:3} with the first set's
        // URL.
        if(this.propertyValues == null) {
            this.propertyValues = new HashMap<String, PlaylistChangeSetValue>();
            setUrl(canvasUpdateChanges.getUrl());
        }
        propertyValues.putAll(toAdd);
    }

    private void setUrl(String url) {
        this.url = url;
    }

}
