/*
 * Holds SDK settings as plain mutable fields behind getters and setters, with no validation or
 * defaults beyond the field initializers. In the outer class only collectUserInfo starts true; the
 * other flags start false, the strings null and analyticsDispatchPeriod 0. The nested
 * AnalyticsProperty carries its own defaults: analytics on, a dispatch period of 60, a tracer
 * delay of 5000 and a fixed server URL. The outer analyticsDispatchPeriod and analyticsHostPort
 * are separate from AnalyticsProperty's dispatchPeriod and serverURL, and nothing in this class
 * copies values between them.
 */
package com.dorvilor.manager;

/**
 * A configuration object for various Artisan settings
 */
public class ArtisanConfigOption {

    private boolean remoteLogs;

    private boolean debugLogs;

    private boolean crashReporting;

    /**
     * Starts true, so user info is collected unless setCollectUserInfo(false) is called.
     */
    private boolean collectUserInfo = true;

    /**
     * This flag and neverEnableArtisanGesture are stored independently; both can be true at once,
     * and this class does not decide which one wins.
     */
    private boolean overrideEnableArtisanGesture;

    private boolean neverEnableArtisanGesture;

    private String apiHostPort;

    private String messageHostPort;

    private String messageAPIHostPort;

    private String staticContentHostPort;

    private String reflectorHostPort;

    private String localIpAddress;

    /**
     * Stays null until setAnalyticsProperty is called, so getAnalyticsProperty can return null.
     */
    private AnalyticsProperty analyticsProperty;
    /**
     * Separate from AnalyticsProperty.dispatchPeriod. It stays 0 until setAnalyticsDispatchPeriod
     * is called.
     */
    private int analyticsDispatchPeriod;
    private String analyticsHostPort;

    /**
     * Reads the remoteLogs field that setRemoteLogs writes.
     */
    public boolean isRemoteLog() {
        return remoteLogs;
    }

    public void setRemoteLogs(boolean remoteLogs) {
        this.remoteLogs = remoteLogs;
    }

    public String getLocalIpAddress() {
        return localIpAddress;
    }

    public void setLocalIpAddress(String localIpAddress) {
        this.localIpAddress = localIpAddress;
    }

    public String getApiHostPort() {
        return apiHostPort;
    }

    public void setApiHostPort(String apiHostPort) {
        this.apiHostPort = apiHostPort;
    }

    public String getMessageHostPort() {
        return messageHostPort;
    }

    public void setMessageHostPort(String messageHostPort) {
        this.messageHostPort = messageHostPort;
    }

    public String getMessageAPIHostPort() {
        return messageAPIHostPort;
    }

    public void setMessageAPIHostPort(String messageAPIHostPort) {
        this.messageAPIHostPort = messageAPIHostPort;
    }

    public String getStaticContentHostPort() {
        return staticContentHostPort;
    }

    public void setStaticContentHostPort(String staticContentHostPort) {
        this.staticContentHostPort = staticContentHostPort;
    }

    public boolean isOverrideEnableArtisanGesture() {
        return overrideEnableArtisanGesture;
    }
    public boolean isDebugLogs() {
        return debugLogs;
    }

    public void setDebugLogs(boolean debugLogs) {
        this.debugLogs = debugLogs;
    }

    public boolean isCrashReporting() {
        return crashReporting;
    }

    public void setCrashReporting(boolean crashReporting) {
        this.crashReporting = crashReporting;
    }

    public boolean isCollectUserInfo() {
        return collectUserInfo;
    }

    public void setCollectUserInfo(boolean collectUserInfo) {
        this.collectUserInfo = collectUserInfo;
    }
    public void setOverrideEnableArtisanGesture(boolean overrideEnableArtisanGesture) {
        this.overrideEnableArtisanGesture = overrideEnableArtisanGesture;
    }

    public boolean isNeverEnableArtisanGesture() {
        return neverEnableArtisanGesture;
    }

    public void setNeverEnableArtisanGesture(boolean neverEnableArtisanGesture) {
        this.neverEnableArtisanGesture = neverEnableArtisanGesture;
    }

    public AnalyticsProperty getAnalyticsProperty() {
        return analyticsProperty;
    }

    public void setAnalyticsProperty(AnalyticsProperty analyticsProperty) {
        this.analyticsProperty = analyticsProperty;
    }

    public String getReflectorHostPort() {
        return reflectorHostPort;
    }

    public void setReflectorHostPort(String reflectorHostPort) {
        this.reflectorHostPort = reflectorHostPort;
    }

    public void setAnalyticsDispatchPeriod (int dispatchPeriod) {
        this.analyticsDispatchPeriod = dispatchPeriod;
    }

    public int getAnalyticsDispatchPeriod(){
        return this.analyticsDispatchPeriod;
    }

    public void setAnalyticsHostPort (String analyticsHostPort){
        this.analyticsHostPort = analyticsHostPort;
    }

    public String getAnalyticsHostPort() {
        return analyticsHostPort;
    }

    /**
     * Static nested class, so it can be created without an outer ArtisanConfigOption. Its defaults
     * apply to each new instance.
     */
    public static class AnalyticsProperty {
        private boolean analyticsEnabled = true;
        private int dispatchPeriod = 60;
        private long tracerDelay = 5000;
        private String serverURL = "https://analytics-v2.sdk-vendor.example/analytics";

        public boolean isAnalyticsEnabled() {
            return this.analyticsEnabled;
        }

        public void setAnalyticsEnabled (boolean isAnalyticsEnabled) {
            analyticsEnabled = isAnalyticsEnabled;
        }

        public int getDispatchPeriod() {
            return this.dispatchPeriod;
        }

        /**
         * Protected and final, so it is callable only from this package or from subclasses, and
         * subclasses cannot override it; the same holds for setServerURL.
         */
        protected final void setDispatchPeriod(int minutes) {
            dispatchPeriod = minutes;
        }

        public String getServerURL() {
            return this.serverURL;
        }

        protected final void setServerURL(String url) {
            serverURL = url;
        }

        public long getTracerDelay() {
            return this.tracerDelay;
        }

        /**
         * Unlike setDispatchPeriod and setServerURL, this setter is public and can be called from
         * any code.
         */
        public void setTracerDelay(long millis) {
            tracerDelay = millis;
        }
    }

}
