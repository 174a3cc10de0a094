package com.fenvitia.humanAndroid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import bdh.Common.UserAccountProcess;

import com.dorvilor.activity.ArtisanActivity;

/**
 * Runs a Google or Facebook sign-in in a WebView and takes the uid from the cookie set after the
 * sign-in succeeds.
 */
public class AccountsThirdpartyActivity extends ArtisanActivity {
	
	// the sign-in page's cookie holds the uid once the login succeeds
	
	String _cookieUrl;
	// Set while the uid's account sync runs or after it succeeded, so later page loads start no
	// second one; a failed sync clears it.
	boolean _syncStarted = false;
	
	@Override protected void onCreate (Bundle savedInstanceState) {
	   super.onCreate (savedInstanceState);
	   setContentView (R.layout.account_thirdparty_login);
	   getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	          WindowManager.LayoutParams.FLAG_FULLSCREEN);
	   
	   getActionBar().setDisplayHomeAsUpEnabled(true);
	   
	   CookieManager cm = CookieManager.getInstance();
	   // Old cookies are cleared first so a uid from an earlier session is not picked up.
	   cm.removeAllCookie();
	   
	   CookieManager.getInstance().setAcceptCookie(true);
	    
	    WebView webView = (WebView) findViewById(R.id.accountThirdpartyLoginWebView);
	    
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.setWebViewClient(new BDHWebViewClient());
	    
	    // Cache and history are cleared so the provider shows a fresh login page.
	    webView.clearCache(true);
        webView.clearHistory();
	    
	    Bundle extras = getIntent().getExtras();
	    // facebook == 1, google == 0
	    if (extras.getInt("type") == 0) {
	    	
	    	_cookieUrl = "https://human.anatomy-vendor.example/ws/user/sign/in/google";
	        webView.loadUrl(_cookieUrl);
	    } else if (extras.getInt("type") == 1) {
	    	
	    	_cookieUrl = "https://human.anatomy-vendor.example/ws/user/sign/in/facebook";
	        webView.loadUrl(_cookieUrl);
	    }
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // app icon in action bar clicked; go home
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	private class BDHWebViewClient extends WebViewClient
	{
		/**
		 * Every link opens inside this WebView so the cookies end up in the CookieManager that is
		 * read later.
		 */
		@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		
		/**
		 * Runs after every page load, so the cookie is checked after each redirect until a uid
		 * shows up; a uid starts the account sync only when none runs or has succeeded.
		 */
		@Override public void onPageFinished(WebView webView,
				String url) {

	       CookieManager cookieManager = CookieManager.getInstance();
	       
	       String uid = "";

	       String cookie = cookieManager.getCookie(_cookieUrl);

	       if(cookie != null) {
	           String[] cookies = cookie.split(";");
	           for(String cookiePart : cookies) {
	               if(cookiePart.contains("uid=")) {
	            	   
	            	   // The text after "uid=" becomes the uid.
	            	   String[] uidEq = cookiePart.split("uid=");
	            	   uid = uidEq[1];
	            	   
	            	   Log.i("BDH", "Third party Uid received");
	            	   
	            	   onThirdPartySuccess(uid);
	               }
	           }
	       }
		}

	}
	
	private void onThirdPartySuccess(String uid)
	{
		if (_syncStarted)
			return;
		_syncStarted = true;
		// Quotes are stripped and the value is saved as uid="<value>", the form the other screens
		// read back from "uid".
		String _uid = "uid=\"" + uid.replace("\"", "") + "\"";
		// save the uid
		SharedPreferences prefs = getSharedPreferences("BDHPreferences", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("uid",  _uid);	
		// commit() writes synchronously, so UserAccountProcess sees the new uid.
		edit.commit();
		
		
		UserAccountProcess accountProcessor = new UserAccountProcess(this) {
			@Override public void onUserAccountCompleteCallback() {
				signinCompleteHandler();
			}
			
			@Override public void onUserAccountFailureCallback() {
				signinFailureHandler();
			}
		};
		
		accountProcessor.execute();
	}
	
	private void signinCompleteHandler()
	{
		// Tells listeners the third-party login is complete before this screen closes.
		Intent intent = new Intent(Config.BDHBroadcastChannels.THIRDPARTY_SUCCESS.name());
	    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}
	
	private void signinFailureHandler()
	{
		_syncStarted = false;
	}
}
