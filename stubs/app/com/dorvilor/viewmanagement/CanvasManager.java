package com.dorvilor.viewmanagement;

/** Stand-in for the vendored SDK's designer canvas, as the rest of the SDK sees it. */
public interface CanvasManager {
    void captureScreenWhenReady();

    void captureScreen();

    void uploadToArtisanTools();

    void keepScreenOn();

    void allowScreenOff();
}
