package com.dorvilor.network;

import com.dorvilor.config.AppConfiguration;
import com.dorvilor.state.AppState;
import com.dorvilor.utils.SystemInfo;

/** Stand-in for the vendored SDK's REST endpoint builder: the power hook upload address under the configured API. */
public class ArtisanApi {
    private final AppConfiguration configuration;

    public ArtisanApi(AppConfiguration configuration, AppState state, SystemInfo systemInfo) {
        this.configuration = configuration;
    }

    public String getPowerHookUploadUrl() {
        return configuration.getApiUrl() == null ? null : configuration.getApiUrl() + "/powerhooks";
    }
}
