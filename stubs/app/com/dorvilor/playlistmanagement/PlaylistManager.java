package com.dorvilor.playlistmanagement;

import java.util.Set;

/** Stand-in for the vendored SDK's playlist queries: the variations of the playlist in effect. */
public interface PlaylistManager {
    boolean hasVariationIds();

    Set<String> getVariationIds();
}
