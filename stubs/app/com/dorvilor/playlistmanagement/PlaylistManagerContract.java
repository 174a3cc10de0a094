package com.dorvilor.playlistmanagement;

import com.dorvilor.playlist.model.ArtisanPlaylist;

/** Stand-in for the vendored SDK's contract of the playlist manager. */
interface PlaylistManagerContract extends PlaylistManager {
    void scheduleDownload();

    void setPlaylistUrl(String url);

    String getPlaylistUrl();

    void applyAndSave(ArtisanPlaylist playlist);

    void refreshPlaylistInBackground();

    void setPlaylistUrlAndRefresh(String url);
}
