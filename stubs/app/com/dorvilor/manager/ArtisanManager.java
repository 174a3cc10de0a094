package com.dorvilor.manager;

import android.app.Activity;

import com.dorvilor.config.AppConfiguration;
import com.dorvilor.state.AppState;

/**
 * Stand-in for the vendored SDK's global switchboard. ARTISAN_ACTIVE is set only by ArtisanService
 * once the vendor's configuration server has activated the app, which its stand-in never does.
 */
public class ArtisanManager {
    public static boolean ARTISAN_ACTIVE = false;
    public static boolean ARTISAN_PERMANENTLY_DISABLED = false;
    public static boolean ARTISAN_DISABLE_GESTURE = false;
    public static boolean ARTISAN_SHOW_LOGIN_ON_FOREGROUND = false;
    public static ArtisanConfigOption ARTISAN_STARTUP_CONFIG = null;
    public static boolean started = false;

    private static final ArtisanManager INSTANCE = new ArtisanManager();

    ArtisanManagerCallback callback;
    private AppConfiguration configuration;
    private AppState state;

    public static ArtisanManager getInstance() {
        return INSTANCE;
    }

    public void setArtisanConfigurationAndState(AppConfiguration configuration, AppState state) {
        this.configuration = configuration;
        this.state = state;
    }

    public void startArtisanManager() {
        started = true;
    }

    /** Callbacks are not kept per activity, so there is nothing to remove. */
    public void removeCallbacksFor(Activity activity) {
    }
}
