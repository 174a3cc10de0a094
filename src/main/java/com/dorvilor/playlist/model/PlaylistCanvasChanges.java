/*
 * Maps screen names to PlaylistScreenChanges and, on each lookup, stamps the key into the returned
 * value as its screen name, so values carry their screen name only after being fetched through
 * get. equals compares sizes and then each entry through get, and hashCode sums per-entry hashes.
 */
package com.dorvilor.playlist.model;

import java.util.HashMap;

public class PlaylistCanvasChanges extends HashMap<String, PlaylistScreenChanges> {

    private static final long serialVersionUID = -1247912565092036489L;

    @Override
    public PlaylistScreenChanges get(Object key) {
        PlaylistScreenChanges changes = super.get(key);
        if(changes != null){
            changes.setScreenName((String) key);
        }
        return changes;
    }


    @Override
    public boolean equals(Object another) {
        if (another == null) return false;
        if (another == this) return true;
        boolean isCanvasChanges =    (another instanceof PlaylistCanvasChanges);
        if(!isCanvasChanges){
            return false;
        }

        boolean elementsMatch = true;

        PlaylistCanvasChanges that = (PlaylistCanvasChanges) another;

        boolean sizesMatch =    (this.keySet().size() == that.keySet().size());



        for (String key : this.keySet()) {
            // Lookups on both maps go through get, so comparing also sets screen names on the
            // values of both maps.
            PlaylistScreenChanges changes = this.get(key);
            PlaylistScreenChanges changesFromAnother = that.get(key);
            if (!changes.equals(changesFromAnother)) {
                elementsMatch = false;
                break;
            }
        }

        return sizesMatch && elementsMatch;

    }

    @Override
    public int hashCode() {
        int hashCode = 53;
        // Adds up one hash per entry, so the result does not depend on HashMap iteration order.
        for (String key : this.keySet()) {
            hashCode += key.hashCode() ^ this.get(key).hashCode();
        }

        return hashCode;
    }

}
