package com.dorvilor.playlistmanagement;

import com.dorvilor.services.IArtisanService;
import com.dorvilor.utils.ArtisanDebug;

/** Stand-in for the vendored SDK's playlist download from the vendor's servers, which can't be had: it waits for the next try. */
class PlaylistDownloadTask implements Runnable {
    private final ArtisanPlaylistManager manager;

    PlaylistDownloadTask(ArtisanPlaylistManager manager, IArtisanService service, boolean urlChangeOverride) {
        this.manager = manager;
    }

    @Override
    public void run() {
        ArtisanDebug.w("PlaylistDownloadTask", "No playlist server at " + manager.getPlaylistUrl());
        manager.scheduleDownload();
    }
}
