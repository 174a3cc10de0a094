package com.dorvilor.config;

import com.dorvilor.files.FileManager;
import com.dorvilor.services.ArtisanService;
import com.dorvilor.utils.ArtisanDebug;

/**
 * Stand-in for the vendored SDK's configuration loader and the vendor's configuration server
 * behind it. That server decides the SDK's licence (activation); it can't be had, and its
 * stand-in always refuses: nothing is loaded and the app stays not activated.
 */
public class ConfigurationLoader {

    public ConfigurationLoader(ArtisanService service, FileManager fileManager) {
    }

    public void load() {
        ArtisanDebug.w("ArtisanConfiguration", "Configuration server refused this app: Artisan is not activated");
    }
}
