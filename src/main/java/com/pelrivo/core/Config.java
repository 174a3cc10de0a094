/*
 * Holds build-wide constants: the build mode, broadcast channel names, shared preference keys,
 * subscription type names, and the web service and search URLs. BASE_URL is chosen from BUILD_MODE
 * when the class initializes, and each URL here built from BASE_URL inherits that choice, so
 * setting BUILD_MODE to Debug points them all at the QA host. Most search URLs end in "q=" or a
 * similar parameter, and the caller appends the query text.
 */
package com.pelrivo.core;

public class Config {

    public enum BuildMode {Debug, Release}

    /**
     * Release selects the production host for BASE_URL and for every URL built from it.
     */
    public static final BuildMode BUILD_MODE = BuildMode.Release;

    public enum BDHBroadcastChannels {
        DOWNLOADER_UPDATE("download_finished"),
        LOAD_MODEL("load_model_with_nameandgender"),
        GROUP_UPDATE("group_account_updated"),
        ACCOUNT_UPDATE("account_update"),
        THIRDPARTY_SUCCESS("thirdparty_success");

        BDHBroadcastChannels(String value) {};
    }

    public static final String PELRIVO_SUPPORT_EMAIL = "support@anatomy-app.example";

    // Shared Prefs key names
    public static final String BDH_SHARED_PREFS_KEY = "BDHPreferences";

    /**
     * Key names inside the preferences file named by BDH_SHARED_PREFS_KEY.
     */
    public static final String USER_SIGNEDIN_KEY = "userSignedIn";
    public static final String USER_SUBSCRIPTION_KEY = "bdh.UserSubscription";
    public static final String USER_SUBSCRIPTION_DETAILED_KEY = "bdh.UserSubscriptionDetails";
    public static final String UNSYCED_SUBSCRIPTION_KEY = "bdh.unsyncedSubscription";
    public static final String UNSYCED_REMINDER_KEY = "bdh.unsyncedReminderKey";

    /**
     * Computed once at class initialization, so it cannot change while the app runs.
     */
    public static final String BASE_URL = Config.BUILD_MODE == BuildMode.Debug ? "https://qa.anatomy-app.example" : "https://app.anatomy-app.example";

    // WebView 3D share URL
    public static final String SHARE_3D_VIEW_URL_BASE = BASE_URL + "/human-share.html?";
    /**
     * The caller replaces each %APPEND_n token; they are numbered 1 to 7 but do not appear in that
     * order.
     */
    public static final String SHARE_3D_VIEW_URL = SHARE_3D_VIEW_URL_BASE + "uaid=%APPEND_6&name=%APPEND_1&sex=%APPEND_2&embeddedLink=%APPEND_3&category=%APPEND_4&id=%APPEND_7&share=%APPEND_5";

    /**
     * The long URL to shorten is appended after longUrl=, and the response is requested as JSON.
     */
    public static final String BITLY_API_CALL_URL = "http://api.bitly.com/v3/shorten?login=example-user&apiKey=YOUR_BITLY_API_KEY&format=json&longUrl=";

    public static final String FAQ_PAGE = "https://anatomy-app.example/androidfaq";

    // USER Subscription Types
    public static final String FREE_USER_IDENTIFIER = "Free User";
    /**
     * Subscription type names kept as plain strings.
     */
    public static final String ENTERPRISE_PREMIUM_IDENTIFIER = "Premium Group";
    public static final String WEB_MOBILE_PREMIUM_IDENTIFIER = "Premium - All Access Mobile";
    public static final String MOBILE_ONLY_PREMIUM_IDENTIFIER = "Premium - Mobile Only";

    // User webservice urls

    public static final String USER_CREDENTIALS_URL = BASE_URL + "/ws/user/profile";

    public static final String USER_TYPE_PREMIUM_URL = BASE_URL + "/ws/user/is/signed-in";

    // Finds out if user is Professional mobile
    public static final String USER_MOBILE_SUBSCRIPTION_URL = BASE_URL + "/ws/professional/mobile/subscription";

    /**
     * The group code is appended after group_code=.
     */
    public static final String GROUP_ADD_URL = BASE_URL + "/ws/enterprise/user/add?group_code=";

    public static final String USER_FORGOT_PASSWORD = BASE_URL + "/ws/user/password/forgot";

    public static final String USER_PASSWORD_CHANGE = BASE_URL + "/ws/user/password/change";

    public static final String USER_SIGNIN_URL = BASE_URL + "/ws/user/sign/in";

    public static final String USER_CREATE_ACCOUNT_URL = BASE_URL + "/ws/user/sign/up";

    public static final String USER_ANALYTICS_URL = BASE_URL + "/ws/user/analytics";

    public static final String GOOGLE_LOGIN_URL = BASE_URL + "/ws/user/sign/in/google";

    public static final String FACEBOOK_LOGIN_URL = BASE_URL + "/ws/user/sign/in/facebook";

    // User album/bookmark Urls
    public static final String USER_FAVORITE_URL = BASE_URL + "/ws/user/favorite";

    /**
     * Same value as GROUP_BOOKMARKS_URL; the query text is appended after q=.
     */
    public static final String PRIVATE_BOOKMARKS_URL = BASE_URL + "/search/bookmarks/private?q=";

    public static final String GROUP_BOOKMARKS_URL = BASE_URL + "/search/bookmarks/private?q=";

    public static final String PUBLIC_BOOKMARKS_URL = BASE_URL + "/search/bookmarks/public?q=";

    // General Search Urls
    public static final String ANATOMY_REGIONAL_URL = BASE_URL + "/search/anatomy/regional?q=";

    public static final String ANATOMY_SYSTEM_URL = BASE_URL + "/search/anatomy/system?q=";

    public static final String CONDITIONS_URL = BASE_URL + "/search/conditions?q=";

    public static final String ANATOMY_URL = BASE_URL + "/search/anatomy?q=";

    // HomeScreen items Urls
    public static final String ANIMATED_CONDITIONS_URL = BASE_URL + "/search/conditions?q=animated";

    public static final String ANIMATED_ANATOMY_URL = BASE_URL + "/search/anatomy?q=animated";

    public static final String TOURS_ANATOMY_URL = BASE_URL + "/search/anatomy?q=tour";

    public static final String TOURS_CONDITIONS_URL = BASE_URL + "/search/conditions?q=tour";

    public static final String FEATURED_ANATOMY_URL = BASE_URL + "/search/anatomy/featured";

    public static final String FEATURED_CONDITION_URL = BASE_URL + "/search/conditions?q=featured+condition";

    public static final String ANATOMY_CROSS_SECTION_URL = BASE_URL + "/search/anatomy?q=cross+section";

    public static final String ANATOMY_PREMIUM_URL = BASE_URL + "/search/anatomy?q=premium";

    public static final String CONDITION_CANCERS_URL = BASE_URL + "/search/conditions?q=cancer";

    // Medline Plus search url
    public static final String MEDLINE_CONDITIONS_URL = BASE_URL + "/search/conditions?s=@A_1&m=@A_2";
}
