package com.dorvilor.files;

import android.content.Context;

import com.dorvilor.config.AppConfiguration;
import com.dorvilor.exception.ArtisanException;
import com.dorvilor.json.JsonSerializer;
import com.dorvilor.playlist.model.ArtisanPlaylist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

/** Stand-in for the vendored SDK's file access: files in an "artisan" folder of the app's private files. */
public class FileManagerImpl implements FileManager {
    private final File directory;

    public FileManagerImpl(AppConfiguration configuration, Context context) {
        directory = new File(context.getFilesDir(), "artisan");
    }

    @Override
    public String getDirectoryPath() {
        return directory.getPath();
    }

    @Override
    public boolean fileExists(String path) {
        return new File(path).isFile();
    }

    @Override
    public String readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void writeFile(String path, String content) {
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new ArtisanException("Could not write " + path, e);
        }
    }

    @Override
    public ArtisanPlaylist loadPlaylist() {
        String path = new File(directory, "playlist.json").getPath();
        return fileExists(path) ? JsonSerializer.getInstance().fromJson(readFile(path), ArtisanPlaylist.class) : null;
    }

    @Override
    public boolean savePlaylist(ArtisanPlaylist playlist) {
        try {
            writeFile(new File(directory, "playlist.json").getPath(), JsonSerializer.getInstance().toJson(playlist));
            return true;
        } catch (ArtisanException e) {
            return false;
        }
    }
}
