package com.dorvilor.state;

import java.net.URL;

/**
 * Stand-in for the vendored SDK's runtime state. Activation and the other server-driven flags
 * come from the vendor's configuration server, which refuses this app (see ConfigurationLoader),
 * so they keep their initial values: not activated, not started, no designer session.
 */
public class AppState {
    public static final String ARTISAN_ACTION = "com.dorvilor.ARTISAN_ACTION";
    public static final String ACTION_STATE_CHANGED = "com.dorvilor.ACTION_STATE_CHANGED";
    public static final String ACTION_CANVAS_REFRESH = "com.dorvilor.ACTION_CANVAS_REFRESH";
    public static final String EXTRA_REFRESH_PLAYLIST = "com.dorvilor.EXTRA_REFRESH_PLAYLIST";
    public static final String EXTRA_RESTORE_PLAYLIST = "com.dorvilor.EXTRA_RESTORE_PLAYLIST";

    private boolean activated;
    private boolean expired;
    private boolean started;
    private boolean enabled;
    private boolean permanentlyDisabled;
    private boolean editingScreen;
    private boolean selectingScreen;
    private String deviceId;
    private String userId;
    private String canvasTargetScreen;
    private String canvasSelectedView;
    private URL tempAwsUrl;

    public boolean isActivated() { return activated; }
    public boolean isExpired() { return expired; }
    public boolean isStarted() { return started; }
    public boolean isEnabled() { return enabled; }
    public boolean isDisabled() { return !enabled; }
    public boolean isPermanentlyDisabled() { return permanentlyDisabled; }
    public boolean isPreviewMode() { return false; }
    public boolean isConnected() { return editingScreen; }
    public boolean requiresLogin() { return false; }
    public boolean isPlaylistSuppressed() { return false; }
    public boolean isOverridePlaylistActive() { return false; }
    public boolean isReflectorActive() { return false; }
    public boolean isScreenDefinitionRequested() { return selectingScreen; }
    public boolean isScreenUpdateRequested() { return editingScreen; }

    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getAppDeviceId() { return deviceId; }
    public String getUserId() { return userId; }
    public String getCurrentScreen() { return canvasTargetScreen; }
    public String getMessageContext() { return canvasSelectedView; }

    public void setEditingScreen(boolean editing) { this.editingScreen = editing; }
    public void setSelectingScreen(boolean selecting) { this.selectingScreen = selecting; }
    public void setCanvasTargetScreen(String screen) { this.canvasTargetScreen = screen; }
    public void setCanvasSelectedView(String view) { this.canvasSelectedView = view; }
    public void setTempAwsUrl(URL url) { this.tempAwsUrl = url; }
}
