/*
 * Groups callback interfaces for capture, download, drawing, search, URL shortening and favourites
 * with small static helpers. The helpers read a JSON string with a fallback, convert dp to pixels
 * and decode hyphenated hex IDs.
 */
package com.pelrivo.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BDHUtilities {

    /**
     * Local Callback Interfaces
     */
    public interface OnCaptureFrameCallback{
        void captureFrameCallback(Bitmap capturedFrameBitmap);
    }

    public interface OnStreamDownloaderComplete{
        void streamDownloaderCompleteCallback();
    }

    public interface OnDrawUpdateCallback{
        void drawUpdateCallback();
    }

    public interface OnSearchComplete{
        void searchCompleteCallback(JSONArray results, boolean success);
    }

    public interface OnBitlyShortenCallback{
        void bitlyShortenCallback(String shortenedUrl);
    }

    public interface OnFavoriteItemCompleteCallback {
        void favoriteItemCallback(View v, boolean favoriteStatus, boolean openModuleButtonDisplayed);
    }

    //Local Extension Functions

    public static String unpackString(JSONObject jso, String key){
        // Returned unchanged when the key is missing or unreadable, so callers get "" instead of
        // an exception. A null jso is not caught.
        String value = "";
        try {
            value = jso.getString(key);
        }catch (JSONException e){

        }
        return value;
    }

    //Local Utility Functions

    public static int dpToPixel(double dps, Activity act){
        // Convert the dps to pixels, based on density scale
        return (int) Math.round(dps * act.getResources().getDisplayMetrics().density);
    }

    /**
     * Hyphens are removed and each pair of hex digits becomes one character. That byte is XORed
     * with 149 and appended. An odd digit count makes the last substring throw, and non-hex pairs
     * throw NumberFormatException.
     */
    public static String decodeSearchId(String encoded) {
        String inputId = encoded.replace("-", "");
        String outputId = "";
        int mysteryNumber = 149;
        for(int s = 0; s < inputId.length(); s += 2) {
            String c = inputId.substring(s, s + 2);
            int d = Integer.parseInt(c, 16);
            d ^= mysteryNumber;
            // String concatenation in the loop builds a new String each pass.
            outputId += Character.toString((char)d);
        }
        return outputId;
    }
}
