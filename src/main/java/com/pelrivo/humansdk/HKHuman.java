/*
 * Embeds a WebView that shows a 3D model viewer served from a localhost HTTP server, and bridges
 * it to native code in both directions. Construction inflates the layout, configures the WebView,
 * and loads a base login page; four seconds later, injected scripts create the `human` JavaScript
 * object and forward its native events to the HumanKitAndroid bridge. Commands go out as
 * `human.send(...)` scripts through ScriptRunner. Replies come back through JSInterface methods,
 * which parse JSON with Gson into the scene, timeline, annotations, ui and camera helpers and then
 * notify the HKHumanInterface listener. load() retries every 10 ms until moduleLoaded reports a
 * frame with no model, then sends display options and, when authenticated, scene.load, so modelId,
 * _preLoaded and modelFailed are shared across threads and callbacks.
 */
package com.pelrivo.humansdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Initialize and manage a Human instance.
 */
public class HKHuman {

    /**
     * The WebView found in human_layout; initWebView hands it to ScriptRunner, so every script in
     * this class runs in this view's page.
     */
    WebView mWebView;

    /**
     * Helper objects that the JSInterface handlers fill from parsed replies; getChapterInfo asks
     * four of them to refresh, and unload clears three of them.
     */
    public HKScene scene = new HKScene();
    public HKTimeline timeline = new HKTimeline();
    public HKAnnotations annotations = new HKAnnotations();
    public HKUI ui = new HKUI();
    public HKCamera camera = new HKCamera();

    /**
     * Filled only by parseInfo from the reply to info(), so these stay null until that reply has
     * arrived.
     */
    public String version;
    public Map <String,Boolean> webGlInfo;
    public ArrayList<String> apiFunctions;
    public ArrayList<String> apiEvents;

    // make callbacks back to the consumer of this SDK
    private HKHumanInterface hkHumanInterface;

    /**
     * Because inflate attaches to the container, this ends up holding the container itself, and
     * the WebView is looked up inside it.
     */
    ViewGroup contentView;
    private Context mContext;
    /**
     * Name of the model requested by load, with any .json suffix stripped. loadViewer sets it to
     * empty, and moduleLoaded treats an empty value as "frame ready, no model".
     */
    private String modelId;
    /**
     * Gate for load(): it is false until moduleLoaded reports a frame with an empty modelId, and
     * loadViewer sets it back to false.
     */
    Boolean _preLoaded = false;
    private Handler runHandler = new Handler(Looper.getMainLooper());
    /**
     * Set once the first insufficient-resources error of a load has been reported; each new model
     * load resets it.
     */
    private Boolean modelFailed = false;
    /**
     * Stops loadBase from scheduling a second API injection while one is still pending; the
     * injected runnable sets it back to false once it has run.
     */
    private boolean initializedHumanAPI = false;


    /**
     * Default options: only the 'all' flag is set to true, so setDisplay sends just loader and
     * all.
     */
    public HKHuman(RelativeLayout container) {
        HashMap<HumanUIOptions, Boolean> uiOptions = new HashMap<>();
        uiOptions.put(HumanUIOptions.all, true);
        initHuman(container, uiOptions);

    }


    /**
     * Only the keys present in uiOptions are sent to the viewer; a key that is absent is left out
     * of setDisplay entirely, rather than sent as false.
     */
    public HKHuman(RelativeLayout container, HashMap<HumanUIOptions, Boolean> uiOptions) {

        initHuman(container, uiOptions);
    }


    /**
     * The options are stored on ui before initWebView runs, because load() reads them later from
     * ui.uiOptions when it builds the display command.
     */
    void initHuman(RelativeLayout container, HashMap<HumanUIOptions, Boolean> uiOptions) {

        mContext = container.getContext();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        try {
            contentView = (ViewGroup) inflater.inflate(R.layout.human_layout, container, true);

            mWebView = (WebView) contentView.findViewById(R.id.webView);

        } catch (Exception e) {
            System.out.println ("exception in HKHuman inflate " + e.getMessage());
        }

        ui.uiOptions = uiOptions;

        initWebView();
    }



    /**
     * Initialize the webview
     */
    void initWebView() {

        // JavaScript must be enabled for both the injected `human` API and the bridge calls back
        // into JSInterface.
        WebSettings webSettings = mWebView.getSettings();

        // to allow access to localStorage in android webview, we must explicitly set
        // databaseEnabled and domStorageEnabled
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // The app cache is off, the cache mode is no-cache, and the cache is cleared at 145, so
        // pages and assets are fetched from the localhost server on each load instead of from
        // stale copies.
        webSettings.setAppCacheEnabled(false);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setVisibility(View.VISIBLE);

        // Scripts reach this object as window.HumanKitAndroid, and only methods annotated with
        // @JavascriptInterface are visible to the page.
        mWebView.addJavascriptInterface(new JSInterface(mContext, mWebView), "HumanKitAndroid");
        mWebView.clearCache(true);

        // send media and non-localhost urls to outside viewers
        mWebView.setWebViewClient(new WebViewClient() {


            // Media is checked first by suffix, so a url ending .mp3, .mp4 or .3gp opens in an
            // outside player even when it is on localhost. Any other url with a host other than
            // localhost opens with ACTION_VIEW. Only localhost pages are loaded here. Every branch
            // returns true, so the WebView never navigates on its own.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String data) {

                HKServices.getInstance().dprint("shouldOverrideUrlLoading " + data);
                if (data.endsWith(".mp3")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(data), "audio/*");
                    webView.getContext().startActivity(intent);
                    return true;

                } else if (data.endsWith(".mp4") || data.endsWith(".3gp")) {
                    System.out.println("play video "+data);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(data), "video/*");
                    webView.getContext().startActivity(intent);
                    return true;
                }

                // if it's not a request for the localhost server, do action
                if (!isLocalhost(data)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                    webView.getContext().startActivity(intent);
                    return true;
                }



                // otherwise, it goes to our http server on localhost
                webView.loadUrl(data);

                return true;
            }



            // Only non-localhost resources ending in .html are intercepted: loading is stopped and
            // the page is handed to an outside viewer. Other external resources, such as images or
            // scripts, still load inside the page.
            @Override
            public void onLoadResource(WebView webView, String url) {

                // html pages that are not on localhost are opened outside the webview
                if (!isLocalhost(url)) {

                    // stop it! and try to open in browser
                    if (url.endsWith(".html")) {
                        HKServices.getInstance().dprint("onLoadResource " + url);
                        webView.stopLoading();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        webView.getContext().startActivity(intent);
                    }

                }

            }




            // When viewerFrame.html finishes, the script points its 'embeddedHuman' iframe at the
            // localhost viewer. The query string is the fixed id followed by buildParams. Pages
            // whose url contains about:blank, and all other pages, are only logged.
            @Override
            public void onPageFinished(WebView webView, final String url) {

                if (url.contains("viewerFrame.html")) {
                    HKServices.getInstance().dprint("viewerFrame.html loaded!");

                    // point the embedded iframe at the localhost viewer with our params

                    String loadUrl = "var iframe = window.document.getElementById('embeddedHuman'); " +
                            " iframe.src = 'http://localhost:" + HKServices.getInstance().port + "/?id=models/9OR" + buildParams() + "';";

                    HKServices.getInstance().dprint(loadUrl);

                    // The script runs after the frame page has finished loading, so the iframe
                    // element it looks up is already in the document.
                    webView.evaluateJavascript(loadUrl, null);

                }
                else if (url.contains("about:blank")) {
                    System.out.println("about:blank loaded");

                } else {
                    System.out.println("page loaded " + url);
                }

            }



            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                HKServices.getInstance().dprint("page started " + url);
            }



            /**
             * specifically watch for ERR_INSUFFICIENT_RESOURCES, which indicates if the file being
             * loaded was too large
             */
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // Errors for any resource arrive here, including subresources, and every one is
                // logged.
                System.out.println("server error " + error.getDescription() + ", url: " + request.getUrl().toString());

                // The description is a CharSequence cast to String. modelFailed lets only the
                // first insufficient-resources error per load reach the listener, and load resets
                // it at 462.
                if (((String) error.getDescription()).contains("ERR_INSUFFICIENT_RESOURCES") && !modelFailed) {
                    hkHumanInterface.onModelLoadError(modelId);
                    modelFailed = true;
                }

            }


        });

        // Remote debugging of page content is turned on only for builds whose manifest marks them
        // debuggable. The version check is there because the call needs API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // this is required to enable window.alert()
        mWebView.setWebChromeClient(new WebChromeClient() {

            // Replaces the page's alert() with a native dialog. The dialog cannot be cancelled and
            // only OK calls result.confirm(), so the page stays blocked until OK is pressed.
            // Returning true tells the WebView the alert has been handled.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                new AlertDialog.Builder(mContext)
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }


            // Same dialog as onJsAlert. Since OK is the only button and it calls result.confirm(),
            // the page's confirm() resolves as accepted once the user taps OK.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                new AlertDialog.Builder(mContext)
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }

        });


        // ScriptRunner must know the WebView before loadBase, because loadBase's delayed injection
        // sends its scripts through ScriptRunner.
        ScriptRunner.setWebView(mWebView);
        loadBase();

    }



    /**
     * whether the url points at the localhost server
     */
    private static boolean isLocalhost(String url) {
        // A null url counts as not local. For a url with no host, such as about:blank, getHost
        // gives null, and equalsIgnoreCase(null) is false. A host of LOCALHOST counts as local
        // because case is ignored.
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return "localhost".equalsIgnoreCase(host);
    }


    /**
     * request the latest ui, camera, timeline and annotation info
     */
    void getChapterInfo() {
        // Sends five independent requests whose replies come back asynchronously through
        // uiGetDisplayHandler, uiGetBackgroundHandler, cameraInfoHandler, timelineInfoHandler and
        // annotationsInfoHandler. Nothing waits for them.
        ui.getDisplay();
        ui.getBackgroundColor();
        camera.info();
        timeline.info();
        annotations.info();
    }

    /**
     * Delegates to the WebView's own history, which holds the localhost pages loaded by loadBase
     * and loadViewer.
     */
    public void goBack() {
        mWebView.goBack();
    }


    /**
     * Assign a class to make callbacks back to.
     *
     * @param humanInterface
     */
    public void setInterface(HKHumanInterface humanInterface) {
        // Handlers call the listener without checking for null, so it must be set before the page
        // can send events or load errors.
        hkHumanInterface = humanInterface;
    }


    /**
     * Load a model by id.
     *
     * @param hkModel
     */
    public void load(final String hkModel) {

        String modelName = hkModel;

        // Until the empty viewer frame has reported in, the call reposts itself every 10 ms with
        // no limit. new Handler() binds to the calling thread's Looper, so the caller's thread
        // must have one.
        if (!_preLoaded) {

            // wait until it is loaded to call again
            final String pendingId = modelName;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    load (pendingId);
                }
            }, 10);

            return;
        }

        // tell the viewer whether the device is offline
        checkOnlineStatus();

        // Records the name exactly as it was passed in, .json suffix included, because stripping
        // only happens further down.
        HKServices.getInstance()._modelLoading = modelName;
        HKServices.getInstance().dprint("we can load!");

        // Builds a JavaScript object literal with single-quoted keys, in a fixed order. Several
        // keys are renamed: tools→toolbar, objects→objectTree, animation→playPause,
        // draw→whiteboard, layers→visibilityLayers. For example, {all:true, tools:false} gives
        // {'loader':'circle','all':true,'toolbar':false}. Without 'all', the leading comma on each
        // later part still yields valid syntax.
        String qs = "{'loader':'circle'";
        if (ui.uiOptions.containsKey(HumanUIOptions.all)) {
            qs = "{'loader':'circle','all':" + ui.uiOptions.get(HumanUIOptions.all).toString();
        }
        if (ui.uiOptions.containsKey(HumanUIOptions.info)) {
            qs += ",'info':" + ui.uiOptions.get(HumanUIOptions.info).toString();
        }
        if (ui.uiOptions.containsKey(HumanUIOptions.tools)) {
            qs += ",'toolbar':" + ui.uiOptions.get(HumanUIOptions.tools).toString();
        }
        if (ui.uiOptions.containsKey(HumanUIOptions.reset)) {
            qs += ",'reset':" + ui.uiOptions.get(HumanUIOptions.reset).toString();
        }
        if (ui.uiOptions.containsKey(HumanUIOptions.objects)) {
            qs += ",'objectTree':" + ui.uiOptions.get(HumanUIOptions.objects).toString();
        }
        if (ui.uiOptions.containsKey(HumanUIOptions.animation)) {
            qs += ",'playPause':" + ui.uiOptions.get(HumanUIOptions.animation).toString();
        }
        if (ui.uiOptions.containsKey(HumanUIOptions.help)) {
            qs += ",'help':" + ui.uiOptions.get(HumanUIOptions.help).toString();
        }
        if (ui.uiOptions.containsKey(HumanUIOptions.tour)) {
            qs += ",'tour':" + ui.uiOptions.get(HumanUIOptions.tour).toString();
        }
        if (ui.uiOptions.containsKey(HumanUIOptions.nav)) {
            qs += ",'nav':" + ui.uiOptions.get(HumanUIOptions.nav).toString();
        }
        if (ui.uiOptions.containsKey(HumanUIOptions.anatomyLabels)) {
            qs += ",'anatomyLabels':" + ui.uiOptions.get(HumanUIOptions.anatomyLabels).toString();
        }
        // Flagship builds always hide the logo, whatever options were passed in.
        if (HKServices.getInstance().isFlagship) {
            qs += ",'logo':false";
        }
        if (ui.uiOptions.containsKey(HumanUIOptions.draw)) {
            qs += ",'whiteboard':" + ui.uiOptions.get(HumanUIOptions.draw).toString();
        }
        if (ui.uiOptions.containsKey(HumanUIOptions.quizEnabled)) {
            qs += ",'quizEnabled':" + ui.uiOptions.get(HumanUIOptions.quizEnabled).toString();
        }
        if (ui.uiOptions.containsKey(HumanUIOptions.labelList)) {
            qs += ",'labelList':" + ui.uiOptions.get(HumanUIOptions.labelList).toString();
        }
        if (ui.uiOptions.containsKey(HumanUIOptions.layers)) {
            qs += ",'visibilityLayers':" + ui.uiOptions.get(HumanUIOptions.layers).toString();
        }
        if (ui.uiOptions.containsKey(HumanUIOptions.audio)) {
            qs += ",'audio':" + ui.uiOptions.get(HumanUIOptions.audio).toString();
        }

        qs += "}";


        // Display settings are sent before scene.load, so they are in place when the model
        // appears.
        String setDisplay = "human.send('ui.setDisplay'," + qs + ");";
        System.out.println(setDisplay);
        ScriptRunner.evaluateJavascript(setDisplay, null);

        // On-demand and quiz lock are separate commands. Quiz lock sends a bare boolean rather
        // than an object.
        if (ui.uiOptions.containsKey(HumanUIOptions.onDemand)) {
            ScriptRunner.evaluateJavascript("human.send('ui.setOndemand',{'enabled':" + ui.uiOptions.get(HumanUIOptions.onDemand).toString() + "});", null);
        }

        if (ui.uiOptions.containsKey(HumanUIOptions.quizLock)) {
            ScriptRunner.evaluateJavascript("human.send('ui.setQuizLock'," + ui.uiOptions.get(HumanUIOptions.quizLock).toString() + ");", null);
        }


        // just call finishLoad if we're authenticated

        if (modelName.contains(".json")) {
            // Everything from the first ".json" onward is cut: "heart.json" becomes "heart", and
            // "a.json.b" becomes "a".
            modelName = modelName.substring(0, modelName.indexOf(".json"));
        }

        // When authenticated is 0, nothing is loaded and modelId and modelFailed keep their
        // earlier values. Any other value goes on to finishLoad.
        if (HKServices.getInstance().authenticated == 0) {
            // not authenticated!
        } else {
            System.out.println("load " + modelName);
            modelId = modelName;
            // Cleared for each new load, so an insufficient-resources error during this load is
            // reported once more.
            modelFailed = false;
            finishLoad();
        }
    }


    /**
     * check if the app is offline.  inform Human SDK just in case it's a good time to toggle
     * offline mode
     */
    void checkOnlineStatus() {

        // device appears to be connected
        if (Authenticator.isConnected(mContext) == true) {
            // The viewer is told the current connectivity before each load, so it can switch its
            // offline mode before fetching the model.
            ScriptRunner.evaluateJavascript("human.send('native.setSdkOffline', false);", null);

        } else {
            ScriptRunner.evaluateJavascript("human.send('native.setSdkOffline', true);", null);
        }

    }


    /**
     * ui options
     */
    String buildParams() {
        // Starts with '&' because onPageFinished appends it right after the '?id=' parameter. The
        // lang value comes from the current language code at the time of the call.
        String params = "&ui-context-actions=true&ui-fullscreen=false&ui-loader=none&lang="+HKServices.getInstance().currentLanguage.code();

        HKServices.getInstance().dprint("params: " + params);
        return params;
    }



    /**
     * finish an actual model load request.  called directly if authenticated.
     */
    private void finishLoad() {
        // modelId is placed between single quotes in the script. An empty id sends nothing and
        // leaves the WebView as it is.
        HKServices.getInstance().dprint("finish Load " + modelId);

        if (modelId.isEmpty()) {
            return;
        }

        mWebView.setVisibility(View.VISIBLE);

        String script = "human.send('scene.load','" + modelId + "');";
        HKServices.getInstance().dprint(script);
        ScriptRunner.evaluateJavascript(script, null);
    }


    /**
     * unload the current model and reload the viewer frame
     */
    public void unload() {

        // clear out scene, annotations
        scene.unload();
        timeline.unload();
        annotations.unload();
        // Reloading the viewer frame resets _preLoaded and modelId, so a later load() waits again
        // until the fresh frame reports moduleLoaded.
        loadViewer();
    }



    /**
     * load the viewer frame, which allows postMessages between native wrapper and viewer
     */
    void loadViewer () {
        // Reset before the reload, so the next moduleLoaded sees an empty modelId, marks the frame
        // as ready, and does not report a model load.
        HKServices.getInstance().dprint("inside load viewerframe.html");

        _preLoaded = false;
        HKServices.getInstance()._modelLoading = "";
        modelId = "";

        final String loadURL = "http://localhost:" + HKServices.getInstance().port + "/viewerFrame.html";
        HKServices.getInstance().dprint("loading: " + loadURL);
        HKServices.getInstance().modelURL = loadURL;

        mWebView.setVisibility(View.VISIBLE);

        // The load is posted to the WebView's thread because loadViewer is also reached from
        // loadError, which runs on the JavaScript bridge thread, and WebView methods must be
        // called on the UI thread.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(loadURL);
            }
        });
    }



    /**
     * load the base sign in page
     */
    public void loadBase () {

        // The login route returns to /explore. The WebViewClient above keeps this localhost page
        // inside the WebView.
        final String loadURL = "http://localhost:" + HKServices.getInstance().port + "/#/login?returnUrl=/explore";
        HKServices.getInstance().dprint("LOAD BASE loading: " + loadURL);

        // STEP ONE:  load the URL from the HumanKitAndroid server
        HKServices.googleSignInHuman = this;

        // Posted to the UI thread because subscriptionHandler calls loadBase from the JavaScript
        // bridge thread.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(loadURL);
            }
        });


        // STEP TWO:  assuming that works, let's inject the handlers for HumanKit native
        if (initializedHumanAPI) {
            System.out.println ("skip API iniitalization");
            return;
        }
        // Set before scheduling, so a second loadBase within the next four seconds reloads the
        // page but does not queue another injection.
        initializedHumanAPI = true;

        // these function callbacks invoke methods in the JSInterface that are tied
        //  to actual callbacks in this class.
        mWebView.postDelayed(new Runnable() {
            // The four-second delay gives the page time to define HumanWindowAPI. The handlers map
            // viewer events to bridge methods: debugMessage→postMessage,
            // deleteData→deleteDataHandler, upgrade→subscriptionHandler, share→nativeShareHandler
            // with data.type and data.value, googleSignUp→googleSignInHandler.
            @Override
            public void run() {

                HKServices.getInstance().dprint("doing API iniitalization");
                ScriptRunner.evaluateJavascript("const human = new HumanWindowAPI();", null);
                ScriptRunner.evaluateJavascript("human.on('native.debugMessage', function(message) { window.HumanKitAndroid.postMessage(message); })", null);
                ScriptRunner.evaluateJavascript("human.on('native.deleteData', function() { window.HumanKitAndroid.postMessage('got delete data'); window.HumanKitAndroid.deleteDataHandler();});", null);
                ScriptRunner.evaluateJavascript("human.on('native.upgrade', function() { window.HumanKitAndroid.postMessage('got subscribe'); window.HumanKitAndroid.subscriptionHandler();});", null);
                ScriptRunner.evaluateJavascript("human.on('native.share', function(data) { window.HumanKitAndroid.postMessage('got share ' + JSON.stringify(data)); window.HumanKitAndroid.nativeShareHandler(data.type, data.value);});", null);
                ScriptRunner.evaluateJavascript("human.on('native.googleSignUp', function() { window.HumanKitAndroid.postMessage('got google sign in'); window.HumanKitAndroid.googleSignInHandler();})", null);
                // Cleared after injecting, so a later loadBase, such as the one
                // subscriptionHandler makes when the user is not signed in, injects the handlers
                // into the reloaded page.
                initializedHumanAPI = false;
            }
        }, 4000);

    }


    /**
     * request human info (version, WebGL info, API functions and events)
     */
    void info() {
        // The reply is stringified in the page and passed to humanInfoHandler, which calls
        // parseInfo.
        String script  = "human.send('human.info', function(data) { window.HumanKitAndroid.humanInfoHandler(JSON.stringify(data));});";
        ScriptRunner.evaluateJavascript(script, null);
    }


    /**
     * Gson with Object values gives maps for JSON objects and ArrayLists for arrays, which is what
     * these casts expect. A missing key leaves its field null. The generic casts are unchecked, so
     * element types are not verified here.
     */
    void parseInfo(Map<String, Object> properties) {
        version = (String)properties.get("version");
        webGlInfo = (Map)properties.get("webGlInfo");
        apiFunctions = (ArrayList<String>)properties.get("apiFunctions");
        apiEvents = (ArrayList<String>)properties.get("apiEvents");
    }


    /**
     * prevent or enable human input.
     */
    public void disableInput () {
        // Both commands only tell the viewer to ignore or accept user input. No native state
        // changes.
        ScriptRunner.evaluateJavascript("human.send('input.disable');", null);
    }

    public void enableInput () {
        ScriptRunner.evaluateJavascript("human.send('input.enable');", null);
    }


    /**
     * find a model by ICD code
     *
     * @param code
     */
    public HKModel[] findModel(String code) {

        // Runs a blocking HTTP request on the calling thread, so it must be called off the main
        // thread, where Android rejects network I/O.
        HKModel[] models = new HKModel[0];

        String result;
        HttpURLConnection conn = null;
        StringBuilder sb;
        String line;

        try {
            // The search term is the code with an "ICD:" prefix, and the results are requested in
            // the current language.
            URL myURL = new URL("https://human.pelrivo.com/search?t=ICD:" + code + "&ol=" + HKServices.getInstance().currentLanguage.code());

            conn = HttpUtil.Manager.getSecureConnection(myURL);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();

            // get response
            conn.getResponseCode();
            InputStream in = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            sb = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            reader.close();

            result = sb.toString();

            // The reply must be an object with a "results" array, and each item must have title,
            // module_name, description and thumbnail_url. Any missing key throws, and the catch
            // below then returns an empty array.
            JSONObject jsonObject = new JSONObject(result);
            JSONArray modules = jsonObject.getJSONArray("results");

            int numModules = modules.length();

            // The array is sized to the results count, and each slot is filled in order before the
            // sort.
            models = new HKModel[numModules];

            for (int i = 0; i < numModules; i++) {

                JSONObject module = modules.getJSONObject(i);
                String title = module.getString("title");
                String id = module.getString("module_name");
                String desc = module.getString("description");
                String thumbnail = module.getString("thumbnail_url");

                models[i] = new HKModel(title, id, desc, thumbnail);
            }

        } catch (Exception e) {
            Log.d("BDH", "Search content error: " + e.getMessage());
            // A failed request or reply gives no models rather than an array with null entries.
            models = new HKModel[0];
            // disconnect also closes the reply's stream
            if (conn != null) conn.disconnect();
        }

        // sort by the first number in the title
        final Pattern pattern = Pattern.compile("-?\\d+");
        // Orders by the first integer in each title. For example, "Stage 2" comes before "Stage
        // 10", unlike a text sort. The pattern allows a minus sign, so "Type-2" sorts as -2. A
        // title without digits counts as -1. Arrays.sort on objects is stable, so ties keep the
        // server's order.
        Arrays.sort(models, new Comparator<HKModel>() {
            @Override
            public int compare(HKModel a, HKModel b) {
                int firstNum = -1;

                Matcher matcher = pattern.matcher(a.title);
                if(matcher.find()) {
                    String group = matcher.group();
                    firstNum = Integer.parseInt(group);
                }

                int secondNum = -1;
                matcher = pattern.matcher(b.title);
                if(matcher.find()) {
                    String group = matcher.group();
                    secondNum = Integer.parseInt(group);
                }

                // Integer.compare avoids the overflow that subtracting the two values could cause.
                return Integer.compare(firstNum, secondNum);
            }
        });

        return models;
    }


    /**
     * call onOffline interface method
     * grouping all offline-related interface calls together for ease of review
     */
    void offline() {
        // A listener must be set before this is called, because the call is not guarded.
        hkHumanInterface.onOffline();
    }



    /**
     * send native specific error message to Javascript viewerFrame or base app
     */
    enum NativeErrorType {
        /**
         * Selects one of two fixed user-facing messages in sendNativeError.
         */
        Load,
        Generic
    }


    /**
     * The fixed messages are placed between double quotes in the script, and neither one contains
     * a double quote.
     */
    void sendNativeError(NativeErrorType nativeErrorType) {
        String msg = "";

        switch (nativeErrorType) {
            case Load:
                msg = "Please go online to load this model, then you'll be able to access it while offline.";
                break;
            case Generic:
                msg = "You're offline.  Please check your connection and try again.";
                break;
        }

        HKServices.getInstance().dprint("sendNativeError " + msg);
        ScriptRunner.evaluateJavascript("human.send('native.errorMessage', \"" + msg + "\")", null);
    }

    /**
     * JSONObject.quote returns a double-quoted string with escapes, which is also a valid
     * JavaScript string literal, so any text can be passed.
     */
    public void sendNativeError(String msg) {
        HKServices.getInstance().dprint("sendNativeError " + msg);
        // quote the message so it can't break out of the javascript string
        ScriptRunner.evaluateJavascript("human.send('native.errorMessage', " + JSONObject.quote(msg) + ")", null);
    }


    /**
     * Methods here are called from page JavaScript on the WebView's bridge thread, not the main
     * thread. They read and write the outer class's fields and helpers directly.
     */
    class JSInterface {

        /**
         * These fields hide the outer class's mContext and mWebView, but hold the same objects
         * passed in from initWebView.
         */
        Context mContext;
        WebView mWebView;

        JSInterface(Context c, WebView w) {
            mContext = c;
            mWebView = w;
        }


        /**
         * The package name comes back wrapped in single quotes, ready to drop into script text as
         * a string literal.
         */
        @JavascriptInterface
        public String getBundleID() {
            return "'" + mContext.getPackageName() + "'";
        }


        /**
         * The viewer frame reports a load both when it first opens with no model and when a
         * requested model finishes. An empty modelId tells the two apart: that case releases
         * load()'s retry loop instead of notifying the listener.
         */
        @JavascriptInterface
        public void moduleLoaded() {
            HKServices.getInstance().dprint("got model loaded message");

            if (modelId.isEmpty()) {
                HKServices.getInstance().dprint("** EMPTY MODEL LOADED");
                _preLoaded = true;
                return;
            }

            hkHumanInterface.onModelLoaded(modelId);
        }


        // reload the viewer frame when the engine reports a load error
        @JavascriptInterface
        public void loadError() {
            System.out.println("$$$$$ caught load error!!!");
            // Reloading the frame sets modelId to empty, so the listener is not told the failed
            // model loaded. load() then waits for the fresh frame.
            loadViewer();
        }


        // debug messages from the engine
        @JavascriptInterface
        public void postMessage(String msg) {
            HKServices.getInstance().dprint("RECEIVED ENGINE MESSAGE: " + msg);
        }


        /**
         * The payload is expected to hold "position" with numeric x, y and z, plus "objectId".
         * Without a position, nothing is reported. Gson parses numbers as Double, which fits the
         * double array.
         */
        @JavascriptInterface
        public void pickHandler(String data) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();

            Map<String, Object> json = gson.fromJson(data, type);

            Map<String,Double> position = (LinkedTreeMap)json.get("position");

            // position is a hashmap rather than it's own Point3D class,
            // but we can return an array of doubles {x,y,z}
            if (position != null) {
                // Each coordinate is unboxed here, so x, y and z must all be present.
                double[] newPosition = new double[] { position.get("x"), position.get("y"), position.get("z") };
                String objectId = (String)json.get("objectId");
                hkHumanInterface.onObjectPicked(objectId, newPosition);
                // The listener hears about the pick before the scene helper records it.
                scene.picked(objectId);
            }
        }


        @JavascriptInterface
        public void onObjectSelected(String objectId) {
            // After notifying, scene.info requests fresh scene details; its reply lands in
            // sceneInfoHandler, which then refreshes the chapter, camera and UI data.
            hkHumanInterface.onObjectSelected(objectId);
            scene.info();
        }


        @JavascriptInterface
        public void onObjectDeselected(String objectId) {
            hkHumanInterface.onObjectDeselected(objectId);
        }


        /**
         * Both scene and timeline parse the same payload. The title is copied to HKServices before
         * onSceneInit, so the shared title is up to date when the listener runs.
         */
        @JavascriptInterface
        public void sceneMetaHandler(String data) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();

            HashMap<String, Object> json = gson.fromJson(data, type);

            scene.parseSceneLoaded(json);
            timeline.parseSceneLoaded(json);
            HKServices.getInstance().modelTitle = scene.title;

            hkHumanInterface.onSceneInit(scene.title);
        }


        /**
         * Each scene info reply triggers a round of five follow-up requests through
         * getChapterInfo.
         */
        @JavascriptInterface
        public void sceneInfoHandler(String data) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();

            HashMap<String, Object> json = gson.fromJson(data, type);
            scene.parseSceneInfo(json);

            getChapterInfo();
        }


        @JavascriptInterface
        public void subscriptionHandler() {
            System.out.println("got subscribe message");

            // Signed-in users go to the listener's subscribe flow. Otherwise the login page is
            // reloaded, and the listener is not called.
            boolean isSignedIn = HKServices.getInstance().isSignedIn();
            if (isSignedIn) {
                HKServices.getInstance().dprint("signed in! let's subscribe");
                hkHumanInterface.onSubscribe();
            } else {
                HKServices.getInstance().dprint("not signed in, reload page");
                loadBase();
            }
        }


        @JavascriptInterface
        public void deleteDataHandler() {
            System.out.println("got delete message");

            // Deleting the data is left to the listener. Only the event is passed on.
            hkHumanInterface.onDeleteData();
        }



        @JavascriptInterface
        public void googleSignInHandler() {
            // The viewer's googleSignUp event is forwarded as is. loadBase stored this instance in
            // HKServices.googleSignInHuman.
            hkHumanInterface.onGoogleSignUp();
        }


        @JavascriptInterface
        public void chapterHandler(String data) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();

            Map<String, Object> json = gson.fromJson(data, type);

            // Gson reads JSON numbers as Double, so the chapter indexes are floored to int, for
            // example 2.0 becomes 2. A missing key would fail when the null is unboxed.
            Integer previousChapter = (int) Math.floor((Double) json.get("previousChapter")); // previousChapter is a double?

            Integer currentChapter = (int) Math.floor((Double) json.get("currentChapter")); // currentChapter is a double?
            Double time = (Double) json.get("time");

            // get current chapter info and parse it
            getChapterInfo();

            // find the chapter and inform
            if (timeline.chapterList.size() <= currentChapter) {
                // don't assume a Chapter Transition is getting called for each chapter change! just bail out
                return;
            }

            // The requests sent above are asynchronous, so the lookup uses the chapter list
            // already stored, which chaptersInfo fills. For example, with 3 chapters and
            // currentChapter 3, the size check returns early, and index 2 maps to the third id.
            String chapterId = timeline.chapterList.get(currentChapter);
            HKChapter newChapter = timeline.chapters.get(chapterId);
            timeline.currentChapter = newChapter;
            hkHumanInterface.onChapterTransition(chapterId);
        }


        @JavascriptInterface
        public void cameraInfoHandler(String data) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();

            Map<String, Object> json = gson.fromJson(data, type);

            // The same parser serves cameraUpdatedHandler. Only this handler stays silent toward
            // the listener.
            camera.parseCameraInfo(json);
        }


        @JavascriptInterface
        public void timelineInfoHandler(String data) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();

            Map<String, Object> json = gson.fromJson(data, type);

            // After parsing, the listener receives the shared timeline object itself, not a copy.
            timeline.parseInfo(json);
            hkHumanInterface.onTimelineUpdated(timeline);
        }


        @JavascriptInterface
        public void annotationsInfoHandler(String data) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();

            Map<String, Object> json = gson.fromJson(data, type);

            // Gson returns null for an empty or "null" payload. The check skips parsing in that
            // case.
            if (json != null) {
                annotations.parseInfo(json);
            }
        }


        @JavascriptInterface
        public void cameraUpdatedHandler(String data) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();

            Map<String, Object> json = gson.fromJson(data, type);

            // Unlike cameraInfoHandler, this one also passes the updated camera to the listener.
            camera.parseCameraInfo(json);
            hkHumanInterface.onCameraUpdated(camera);
        }


        @JavascriptInterface
        public void uiGetBackgroundHandler(String backgroundData) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();

            Map<String, Object> json = gson.fromJson(backgroundData, type);

            // The background and display replies only update ui. No listener method is called.
            ui.parseBackground(json);
        }


        @JavascriptInterface
        public void uiGetDisplayHandler(String displayData) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();

            Map<String, Object> json = gson.fromJson(displayData, type);

            ui.parseDisplay(json);
        }


        @JavascriptInterface
        public void xrayEnabledHandler() {
            // Both x-ray handlers take no payload and report the new state as a boolean.
            hkHumanInterface.onXrayEnabled(true);
        }


        @JavascriptInterface
        public void xrayDisabledHandler() {
            hkHumanInterface.onXrayEnabled(false);
        }



        @JavascriptInterface
        public void sceneRestoredHandler() {
            // The viewer sends no data with a restore, so only the event is passed on.
            hkHumanInterface.onSceneRestore();
        }


        @JavascriptInterface
        public void objectsShownHandler(String objectData) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();

            Map<String, Object> objects = gson.fromJson(objectData, type);

            // The scene helper parses the map, and the listener then receives the same raw map.
            scene.parseShown(objects);
            hkHumanInterface.onObjectsShown(objects);
        }


        @JavascriptInterface
        public void objectsSelectedHandler(String objectData) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();

            Map<String, Object> objects = gson.fromJson(objectData, type);

            // The payload maps object ids to selected flags. For example, {"a":true,"b":false}
            // gives onObjectSelected("a") then onObjectDeselected("b"). Gson builds a HashMap
            // here, so the callback order follows its iteration order.
            scene.parseSelected(objects);

            // update scene objects
            for (String objectId : objects.keySet()) {
                Boolean isSelected = (Boolean)objects.get(objectId);
                // A non-Boolean value fails the cast, and a null one fails on unboxing.
                if (isSelected) {
                    hkHumanInterface.onObjectSelected(objectId);
                } else {
                    hkHumanInterface.onObjectDeselected(objectId);
                }
            }

        }


        @JavascriptInterface
        public void timelineHandler(String data) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<Double>() {}.getType();
                // The payload is a bare JSON number, the current time. Any parse or listener
                // failure is swallowed, leaving the timeline state from before that failure point.
                Double time = gson.fromJson(data, type);

                // Each time tick marks the timeline as playing. Only timelineCompleteHandler sets
                // it back to false.
                timeline.playing = true;
                timeline.currentTime = time;
                hkHumanInterface.onTimelineUpdated(timeline);

            } catch (Exception ex) {
            }
        }


        /**
         * timeline complete
         */
        @JavascriptInterface
        public void timelineCompleteHandler() {
            // Completion resets the time to 0.0, not to the timeline's end.
            timeline.playing = false;
            timeline.currentTime = 0.0;
            hkHumanInterface.onAnimationComplete();
        }


        /**
         * annotation created
         *
         * @param data
         */
        @JavascriptInterface
        public void annotationsCreatedHandler(String data) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
            Map<String, Object> json = gson.fromJson(data, type);

            // The annotation helper parses the new annotation and returns its id, which is all the
            // listener receives.
            String annotationId = annotations.parseAnnotation(json);
            hkHumanInterface.onAnnotationCreated(annotationId);
        }


        @JavascriptInterface
        public void annotationsDestroyedHandler(String data) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
            Map<String, Object> json = gson.fromJson(data, type);

            // The helper resolves which annotation was removed, and only its id reaches the
            // listener.
            String annotationId = annotations.destroyed(json);
            hkHumanInterface.onAnnotationDestroyed(annotationId);
        }


        @JavascriptInterface
        public void annotationsMovedHandler(String data) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
            Map<String, Object> json = gson.fromJson(data, type);

            // A null id means the update could not be tied to a stored annotation. No callback is
            // made in that case.
            String annotationId = annotations.parseUpdate(json);
            if (annotationId != null) {
                HKAnnotation a = annotations.annotations.get(annotationId);
                hkHumanInterface.onAnnotationUpdated(a);
            }
        }


        @JavascriptInterface
        public void humanInfoHandler(String infoStr) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
            Map<String, Object> json = gson.fromJson(infoStr, type);

            // Fills version, webGlInfo, apiFunctions and apiEvents on the outer instance.
            parseInfo(json);
        }


        /**
         * JSInterface method for annotations shown
         */
        @JavascriptInterface
        public void annotationsShownHandler() {
            // Shown and hidden share one listener method with a boolean argument.
            hkHumanInterface.onAnnotationsShown(true);
        }


        /**
         * JSInterface method for annotations hidden
         */
        @JavascriptInterface
        public void annotationsHiddenHandler() {
            hkHumanInterface.onAnnotationsShown(false);
        }


        @JavascriptInterface
        public void colorHandler(String colorInfo) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
            Map<String, Object> json = gson.fromJson(colorInfo, type);

            // The object id is read from the same payload the scene helper turns into an HKColor.
            String objectId = (String)json.get("objectId");
            HKColor color = scene.parseColorInfo(json);

            hkHumanInterface.onObjectColor(objectId, color);
        }


        @JavascriptInterface
        public void chaptersInfo(String data) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {}.getType();
            ArrayList<String> chapters = gson.fromJson(data, type);
            Integer currCount = 0;

            // Both collections are cleared first, so each call replaces the chapters. Each entry
            // is "id:::::title:::::subtitle", and missing parts become empty. For example,
            // "c1:::::Intro" gives id c1, title Intro, subtitle "". The index is the entry's
            // position. A repeated id keeps its last chapter in the map but appears twice in the
            // list.
            timeline.chapters.clear();
            timeline.chapterList.clear();
            for (String s: chapters) {
                String[] chapter_info = s.split(":::::");
                String cid = "";
                if (chapter_info.length > 0) {
                    cid = chapter_info[0];
                }
                String ctitle = "";
                if (chapter_info.length > 1) {
                    ctitle = chapter_info[1];
                }
                String csubtitle = "";
                if (chapter_info.length > 2) {
                    csubtitle = chapter_info[2];
                }
                HKChapter newChapter = new HKChapter(cid, ctitle, csubtitle, currCount, false, false, 0.0);
                timeline.chapters.put(cid, newChapter);
                timeline.chapterList.add(cid);
                currCount++;
            }
        }



        @JavascriptInterface
        public void sceneCaptureHandler(String inData) {

            // Both the raw string and the parsed map are kept. The listener then receives the raw
            // string.
            scene.captureString = inData;

            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
            Map<String, Object> json = gson.fromJson(inData, type);
            scene.captureJson = json;

            hkHumanInterface.onSceneCapture(inData);
        }


        /**
         * The last shared url. nativeShareHandler clears it one second after each accepted share.
         */
        String prevNativeShare = "";


        /**
         * allow user to share a URL
         * this event will get called multiple times quickly, so we need
         * to protect against spamming
         */
        @JavascriptInterface
        public void nativeShareHandler(String type, String url) {

            // The viewer fires this event several times in a row. Repeating the same url within
            // about a second is ignored, while a different url is handled at once.
            if (url.equals(prevNativeShare)) {
                return;
            }

            prevNativeShare = url;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    prevNativeShare = "";
                }
            }, 1000);

            HKServices.getInstance().dprint("lets share " + type + ": " + url);

            // An "image" share is treated as a data URL and only handed to the listener as a
            // bitmap, with no share sheet. For other types, the part from "/viewer" onward is
            // appended to BASE_URL. For example, ".../viewer/abc" becomes BASE_URL +
            // "/viewer/abc".
            if (type.equals("image")) {
                HKServices.getInstance().dprint ("it's an image");
                returnImage(url);
            } else {
                // strip out the domain and use just the /viewer stuff
                String shareUrl = HKServices.getInstance().BASE_URL + url.substring (url.indexOf("/viewer"));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The text is offered through a system chooser titled "Share".
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                mContext.startActivity(Intent.createChooser(intent, "Share"));
            }
        }


        @JavascriptInterface
        public void shareHandler(String src) {

            // Add data to the intent, the receiving app will decide
            // what to do with it.

            final byte[] fileContent = Base64.decode (src.substring (src.indexOf(",") + 1), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(fileContent, 0, fileContent.length);

            // saved to the app's cache dir as shareImage.png; nothing is shared if saving fails
            Uri imageUri = saveToInternalStorage(bitmap);
            if (imageUri == null) {
                return;
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            // Read permission lets the receiving app open the FileProvider uri. NEW_TASK is needed
            // when the context is not an Activity.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            mContext.startActivity(Intent.createChooser(shareIntent, "Share"));
        }



        @JavascriptInterface
        public void returnImage(String src) {
            // Decoded the same way as shareHandler. The bitmap goes straight to the listener
            // without being saved.
            final byte[] fileContent = Base64.decode (src.substring (src.indexOf(",") + 1), Base64.DEFAULT);

            Bitmap bitmap = BitmapFactory.decodeByteArray(fileContent, 0, fileContent.length);
            hkHumanInterface.onScreenshot(bitmap);
        }



        private Uri saveToInternalStorage(Bitmap bitmapImage) {
            // Every share writes over the same cache file, so only the most recent image is kept.
            File file = new File(mContext.getCacheDir(), "shareImage.png");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect. A false result means
                // encoding failed, and null is returned.
                if (!bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    // fos is null here if FileOutputStream failed to open.
                    if (fos != null) fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The authority is the package name plus ".provider". FileProvider throws if no
            // provider with that authority is set up to cover the cache file.
            return FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", file);
        }


        @JavascriptInterface
        public void chapterTransition(String chapterID) {
        }


        @JavascriptInterface
        public void humanHandler() {
        }

    }


}
