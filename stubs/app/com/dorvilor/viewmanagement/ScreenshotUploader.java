package com.dorvilor.viewmanagement;

import android.app.Activity;

import com.dorvilor.services.IArtisanService;
import com.dorvilor.utils.ArtisanDebug;

/** Stand-in for the vendored SDK's screenshot upload to the vendor's designer tools, which can't be had: nothing is uploaded. */
public class ScreenshotUploader {

    public enum ScreenshotTarget { S3, REFLECTOR, ARTISANTOOLS }

    private final ScreenshotTarget target;

    public ScreenshotUploader(IArtisanService service, Activity activity, String serializedView, String fileName, ScreenshotTarget target) {
        this.target = target;
    }

    public ScreenshotUploader(IArtisanService service, ScreenshotTarget target) {
        this.target = target;
    }

    public void upload() {
        ArtisanDebug.w("ScreenshotUploader", "No designer server to upload a screenshot to (" + target + ")");
    }

    public void uploadCurrent() {
        upload();
    }
}
