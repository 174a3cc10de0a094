package com.dorvilor.files;

import com.dorvilor.playlist.model.ArtisanPlaylist;

/** Stand-in for the vendored SDK's file access: the SDK's files and its saved playlist. */
public interface FileManager {
    String getDirectoryPath();

    boolean fileExists(String path);

    String readFile(String path);

    void writeFile(String path, String content);

    ArtisanPlaylist loadPlaylist();

    boolean savePlaylist(ArtisanPlaylist playlist);
}
