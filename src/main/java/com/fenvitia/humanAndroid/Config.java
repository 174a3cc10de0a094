/*
 * Collects the app's fixed strings in one place: shared-preference keys, subscription tier labels,
 * web-service and search endpoints, share-link templates and support contacts, plus an enum naming
 * the local broadcast channels. Every field is a static final constant, so other classes read
 * these values directly and nothing here holds changing state.
 */
package com.fenvitia.humanAndroid;

public class Config {
	public static final String UNSYCED_REMINDER_KEY = "bdh.unsyncedReminderKey";
	
	public static final String UNSYCED_SUBSCRIPTION_KEY = "bdh.unsyncedSubscription";
	public static final String USER_SUBSCRIPTION_KEY = "bdh.UserSubscription";
	public static final String USER_SUBSCRIPTION_DETAILED_KEY = "bdh.UserSubscriptionDetails";
	public static final String USER_SIGNEDIN_KEY = "userSignedIn";
	/**
	 * Four subscription tier labels, from the free tier to the group tier.
	 */
	public static final String FREE_USER_IDENTIFIER = "Free User";
	public static final String MOBILE_ONLY_PREMIUM_IDENTIFIER = "Premium - Mobile Only";
	public static final String WEB_MOBILE_PREMIUM_IDENTIFIER = "Premium - All Access Mobile";
	public static final String ENTERPRISE_PREMIUM_IDENTIFIER = "Premium Group";

	/**
	 * Name of the private preferences file; ChangePasswordActivity reads the stored "uid" from it.
	 */
	public static final String BDH_SHARED_PREFS_KEY = "BDHPreferences";
	
	/**
	 * Account endpoints are full addresses including the scheme, not paths to be joined onto
	 * BASE_URL.
	 */
	public static final String USER_CREDENTIALS_URL = "https://app.site.example/ws/user/profile";
	public static final String USER_SIGNIN_URL = "https://app.site.example/ws/user/sign/in";
	public static final String USER_FAVORITE_URL = "https://app.site.example/ws/user/favorite";
	public static final String USER_PASSWORD_CHANGE = "https://app.site.example/ws/user/password/change";
	public static final String USER_FORGOT_PASSWORD = "https://app.site.example/ws/user/password/forgot";
	public static final String USER_CREATE_ACCOUNT_URL = "https://app.site.example/ws/user/sign/up";
	public static final String FACEBOOK_LOGIN_URL = "https://app.site.example/ws/user/sign/in/facebook";
	public static final String GOOGLE_LOGIN_URL = "https://app.site.example/ws/user/sign/in/google";
	public static final String USER_TYPE_PREMIUM_URL = "https://app.site.example/ws/user/is/signed-in";
	public static final String USER_MOBILE_SUBSCRIPTION_URL = "https://app.site.example/ws/professional/mobile/subscription";
	/**
	 * Ends in an open group_code= parameter, so the code value goes straight after it.
	 */
	public static final String GROUP_ADD_URL = "https://app.site.example/ws/enterprise/user/add?group_code=";
	public static final String USER_ANALYTICS_URL = "https://app.site.example/ws/user/analytics";
	
	public static final String BITLY_API_CALL_URL = "http://api.bitly.com/v3/shorten?login=YOUR_BITLY_LOGIN&apiKey=YOUR_BITLY_API_KEY&format=json&longUrl=";

	/**
	 * Search endpoints ending in an open q= parameter take the search term after them; the tours,
	 * animated and other fixed ones below already carry their own query.
	 */
	public static final String ANATOMY_URL = "https://app.site.example/search/anatomy?q=";
	public static final String ANATOMY_SYSTEM_URL = "https://app.site.example/search/anatomy/system?q=";
	public static final String ANATOMY_REGIONAL_URL = "https://app.site.example/search/anatomy/regional?q=";
	
	public static final String CONDITIONS_URL = "https://app.site.example/search/conditions?q=";
	
	public static final String TOURS_ANATOMY_URL = "https://app.site.example/search/anatomy?q=tour";
	public static final String TOURS_CONDITIONS_URL = "https://app.site.example/search/conditions?q=tour";
	
	public static final String ANIMATED_ANATOMY_URL = "https://app.site.example/search/anatomy?q=animated";
	public static final String ANIMATED_CONDITIONS_URL = "https://app.site.example/search/conditions?q=animated";
	
	public static final String FEATURED_ANATOMY_URL = "https://app.site.example/search/anatomy/featured";

	public static final String MEDLINE_CONDITIONS_URL = "https://app.site.example/search/conditions?s=@A_1&m=@A_2";
	
	public static final String ANATOMY_CROSS_SECTION_URL = "https://app.site.example/search/anatomy?q=cross+section";
	public static final String ANATOMY_PREMIUM_URL = "https://app.site.example/search/anatomy?q=premium";
	public static final String CONDITION_CANCERS_URL = "https://app.site.example/search/conditions?q=cancer";
	public static final String FEATURED_CONDITION_URL = "https://app.site.example/search/conditions?q=featured+condition";
	
	public static final String PRIVATE_BOOKMARKS_URL = "https://app.site.example/search/bookmarks/private?q=";
	public static final String PUBLIC_BOOKMARKS_URL = "https://app.site.example/search/bookmarks/public?q=";
	public static final String GROUP_BOOKMARKS_URL = "https://app.site.example/search/bookmarks/private?q=";
	
	public static final String BASE_URL = "https://app.site.example";
	
	/**
	 * Prefix for share links; the full template below carries seven %APPEND markers, numbered 1 to
	 * 7 but placed out of order across its parameters.
	 */
	public static final String SHARE_3D_VIEW_URL_BASE = "https://app.site.example/human-share.html?";
	
	public static final String SHARE_3D_VIEW_URL = "https://app.site.example/human-share.html?uaid=%APPEND_6&name=%APPEND_1&sex=%APPEND_2&embeddedLink=%APPEND_3&category=%APPEND_4&id=%APPEND_7&share=%APPEND_5";
	
	public static final String FAQ_PAGE = "https://site.example/androidfaq";
	public static final String PELRIVO_SUPPORT_EMAIL = "support@site.example";	
	
	/**
	 * Channel names for local broadcasts. The constructor stores nothing, so the string given to
	 * each constant is not reachable; BrowseNavigationTabActivity filters on LOAD_MODEL.name(),
	 * the constant's identifier.
	 */
	public enum BDHBroadcastChannels {
		DOWNLOADER_UPDATE("download_finished"),
		LOAD_MODEL("load_model_with_nameandgender"),
		GROUP_UPDATE("group_account_updated"),
		ACCOUNT_UPDATE("account_update"),
		THIRDPARTY_SUCCESS("thirdparty_success");
		
		BDHBroadcastChannels(String name) {
		}
	}
	
}
