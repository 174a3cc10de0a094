package com.dorvilor.changes;

import com.dorvilor.playlist.model.ArtisanPlaylist;

/**
 * Stand-in for the vendored SDK's change manager: keeps the playlist in effect. Applying its view
 * changes to live screens is the vendor's designer engine and is not rebuilt.
 */
public class ChangeManagerImpl implements ChangeManager {
    private ArtisanPlaylist playlist;

    @Override
    public synchronized ArtisanPlaylist getCurrentChanges() {
        return playlist;
    }

    @Override
    public synchronized void setPlaylist(ArtisanPlaylist playlist) {
        this.playlist = playlist;
    }
}
