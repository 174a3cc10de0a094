/*
 * Exposes an object named Artisan to script running in a Crosswalk XWalkView and forwards each
 * annotated call to an ArtisanJavascriptBridge built for the same Activity. The constructor is
 * private, so the static method is the only way to create an instance: it wraps the activity and
 * registers the wrapper on the view. Return values pass straight back to page script.
 */
package com.dorvilor.hybrid;

import android.app.Activity;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkView;

public class ArtisanCrosswalkJavascriptBridge {

    private ArtisanJavascriptBridge javascriptBridge;

    private ArtisanCrosswalkJavascriptBridge(Activity activity) {
        this.javascriptBridge = new ArtisanJavascriptBridge(activity);
    }

    public static void addArtisanJavascriptInterfaceToWebView(Activity activity, XWalkView webView) {
        ArtisanCrosswalkJavascriptBridge artisanJavascriptBridge = new ArtisanCrosswalkJavascriptBridge(activity);
        // Page script reaches these methods through the Artisan name, and only methods marked
        // JavascriptInterface are callable from it.
        webView.addJavascriptInterface(artisanJavascriptBridge, "Artisan");
    }

    @JavascriptInterface
    public void handleCallWithDictionaryArguments(String functionName, String jsonParams) {
        this.javascriptBridge.handleCallWithDictionaryArguments(functionName, jsonParams);
    }

    @JavascriptInterface
    public void handleCall(String functionName, String[] args) {
        this.javascriptBridge.handleCall(functionName, args);
    }

    @JavascriptInterface
    public String syncVersions(String jsonParams) {
        return this.javascriptBridge.syncVersions(jsonParams);
    }

    @JavascriptInterface
    public boolean cartIsNotEmpty() {
        return this.javascriptBridge.cartIsNotEmpty();
    }

    @JavascriptInterface
    public String getValueForHookById(String[] args) {
        return this.javascriptBridge.getValueForHookById(args);
    }

    @JavascriptInterface
    public boolean isCurrentVariant(String[] args) {
        return this.javascriptBridge.isCurrentVariant(args);
    }
}
