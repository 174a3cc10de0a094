package com.dorvilor.playlistmanagement;

import com.dorvilor.services.IArtisanService;

/** Stand-in for the vendored SDK's background playlist refresh: downloads the playlist again from its address. */
class PlaylistRefreshTask implements Runnable {
    private final IArtisanService service;

    PlaylistRefreshTask(IArtisanService service) {
        this.service = service;
    }

    @Override
    public void run() {
        PlaylistManagerContract manager = (PlaylistManagerContract) service.getPlaylistManager();
        manager.setPlaylistUrlAndRefresh(manager.getPlaylistUrl());
    }
}
