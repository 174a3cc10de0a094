package com.dorvilor.playlistmanagement;

import com.dorvilor.json.JsonSerializer;
import com.dorvilor.playlist.model.ArtisanPlaylist;
import com.dorvilor.services.IArtisanService;
import com.dorvilor.utils.ArtisanDebug;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** Stand-in for the vendored SDK's playlist download: fetches the playlist, applies and saves it, then schedules the next one. */
class PlaylistDownloadTask implements Runnable {
    private final ArtisanPlaylistManager manager;

    PlaylistDownloadTask(ArtisanPlaylistManager manager, IArtisanService service, boolean urlChangeOverride) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try (InputStream in = new URL(manager.getPlaylistUrl()).openStream()) {
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            manager.applyAndSave(JsonSerializer.getInstance().fromJson(json, ArtisanPlaylist.class));
        } catch (Exception e) {
            ArtisanDebug.e("Playlist download failed", e);
        }
        manager.scheduleDownload();
    }
}
