package com.dorvilor.changes;

import com.dorvilor.playlist.model.ArtisanPlaylist;

/** Stand-in for the vendored SDK's manager of the playlist changes in effect. */
public interface ChangeManager {
    ArtisanPlaylist getCurrentChanges();

    void setPlaylist(ArtisanPlaylist playlist);
}
