/*
 * Sends one usage event to the server's analytics endpoint as a form POST and reports the outcome
 * through a callback. logAnalytic packs the download's gender, capitalised category, title and id
 * into a JSON string, picks an event type from the three flags, adds platform, cookie and
 * user-agent fields, and logs the parameters before enqueuing. The request goes through an
 * interface built on the shared base adapter. The callback receives the response text and whether
 * the HTTP status was 2xx.
 */
package com.fenvitia.humanAndroid.services;

import android.util.Log;

import com.pelrivo.model.SearchResultContainer;
import com.fenvitia.humanAndroid.BDHUtilities;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class AnalyticsService {

    public static final AnalyticsServiceInterface ANALYTICS_SERVICE_INTERFACE = HumanAppServices.createService(AnalyticsServiceInterface.class);

    public static void logAnalytic(SearchResultContainer currentDownload, String uid,
                                   boolean download, boolean search, boolean share,
                                   final OnAnalyticComplete callback) {

        Map<String, String> params = new HashMap<>();
        JSONObject data = new JSONObject();
        try {
            data.put("gender", BDHUtilities.getGenderString(currentDownload.sex));
            String category;
            // Only the first letter is upper-cased, with US rules so the device locale cannot
            // change it: "heart" becomes "Heart". A one-character or empty category is sent
            // unchanged.
            if( currentDownload.category.length() > 1) {
                category = currentDownload.category.substring(0,1).toUpperCase(Locale.US) + currentDownload.category.substring(1);
            } else {
                category = currentDownload.category;
            }
            data.put("category", category);
            data.put("label", currentDownload.title);
            data.put("identifier", currentDownload.uniqueId);
        } catch (JSONException e) {}

        params.put("analytic_platform", "android");
        // The flags are checked in the order download, share, search, so download wins when
        // several are set. With none set, no analytic_type field is sent.
        if( download ) {
            params.put("analytic_type", "android.download");
        } else if( share ) {
            params.put("analytic_type", "android.share.email");
        } else if( search ) {
            params.put("analytic_type", "android.search");
        }
        params.put("analytic_data", data.toString());
        params.put("analytic_description", "android analytics");
        // Cookie and User-Agent travel as ordinary form fields through the field map, not as HTTP
        // headers.
        params.put("Cookie", uid);
        params.put("User-Agent", System.getProperty("http.agent"));
        // keep the session cookie out of the log
        Map<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove("Cookie");
        Log.i("BDH", "Analytics data: " + loggedParams.toString());
        ANALYTICS_SERVICE_INTERFACE.logAnalytic(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseString = "";
                boolean success = response.isSuccessful();
                if( success ) {
                    try {
                        // A read failure leaves the text empty but still reports success, since
                        // success comes from the status alone.
                        responseString = response.body().string();
                    } catch (IOException e) {}
                }
                callback.onComplete(responseString, success);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onComplete("", false);
            }
        });
    }

    public static interface OnAnalyticComplete {
        public void onComplete(String responseString, boolean success);
    }

    public interface AnalyticsServiceInterface {
        @FormUrlEncoded
        @POST("/ws/user/analytics")
        Call<ResponseBody> logAnalytic(@FieldMap Map<String, String> customParams);
    }
}
