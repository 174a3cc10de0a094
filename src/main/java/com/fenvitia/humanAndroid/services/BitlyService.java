/*
 * Shortens a long URL through the Bitly v3 REST API and hands the short link to a callback.
 * shortenURL enqueues a GET on an adapter built for the Bitly host, then reads the JSON body,
 * where a status_code of 200 means the data object carries the short url. Any other outcome
 * reports an empty string with success false.
 */
package com.fenvitia.humanAndroid.services;

import com.pelrivo.services.ServiceManager;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class BitlyService {

    private static final String BITLY_ENDPOINT_URL = "https://api.bitly.com";
    private static final Retrofit BITLY_ADAPTER = ServiceManager.getServiceAdapter(BITLY_ENDPOINT_URL);

    public static BitlyServiceInterface BITLY_SERVICE_INTERFACE = ServiceManager.<BitlyServiceInterface>createService(BITLY_ADAPTER, BitlyServiceInterface.class);

    public static  void shortenURL(String longURL, final OnBitlyComplete callback) {
        Call<ResponseBody> call = BITLY_SERVICE_INTERFACE.shortenURL(longURL);
        call.enqueue(new Callback<ResponseBody>() {

            // Results start as empty and false, so every path that doesn't reach the 200 branch
            // reports those defaults, including thrown parse errors and onFailure.
            boolean success = false;
            String shortShareURL = "";

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    if (response.isSuccessful()) {
                        String responseString = response.body().string();

                        JSONObject json = new JSONObject(responseString);
                        // The HTTP status and the JSON status_code are separate: a 2xx reply whose
                        // status_code is not 200 still counts as a failure.
                        if (json.getInt("status_code") == 200) {
                            // returned a valid URL
                            JSONObject data = (JSONObject) json.get("data");
                            shortShareURL = data.getString("url");
                            success = true;
                        } else {
                            shortShareURL = "";
                            success = false;
                        }
                    }
                } catch (Exception e) {
                    // empty
                }

                callback.onComplete(shortShareURL, success);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onComplete(shortShareURL, success);
            }
        });
    }

    public interface OnBitlyComplete {
        public void onComplete(String shortShareURL, boolean success);
    }

    public interface BitlyServiceInterface {
        /**
         * Login, key and JSON format are fixed in the path, and Retrofit appends the long URL as
         * the URL-encoded longUrl query.
         */
        @GET("/v3/shorten?login=sample_account&apiKey=YOUR_BITLY_API_KEY&format=json")
        Call<ResponseBody> shortenURL(@Query("longUrl") String url);
    }
}
