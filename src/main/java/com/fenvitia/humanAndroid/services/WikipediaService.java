/*
 * Looks up an English Wikipedia article for a title and returns the text of its first paragraph.
 * getPageIds resolves a title to a page id through the MediaWiki query API, dropping the leading
 * word and retrying each time nothing matches. getPageBrief fetches the parsed HTML for a page id
 * and extracts the first paragraph with Jsoup, and getPageDescription chains the two. Each step
 * reports through its own callback, with empty strings and false on any failure.
 */
package com.fenvitia.humanAndroid.services;

import com.pelrivo.services.ServiceManager;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class WikipediaService {

    private static final String WIKI_ENDPOINT_URL = "https://en.wikipedia.org";

    public static WikipediaServiceInterface WIKI_SERVICE_INTERFACE = ServiceManager.<WikipediaServiceInterface>createService(ServiceManager.getServiceAdapter(WIKI_ENDPOINT_URL), WikipediaServiceInterface.class);

    public static void getPageIds(final String title, final OnGetPageId callback) {
        Call<ResponseBody> call = WIKI_SERVICE_INTERFACE.getPageIds(title);
        call.enqueue(new Callback<ResponseBody>() {

            // Each request gets a fresh callback, so these per-attempt results start empty and
            // false. They are what onFailure and every failed parse report.
            String pageId = "";
            String pageTitle = "";
            boolean success = false;

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Set when a retry is started, so this attempt stays silent and the caller hears
                // only from the last attempt in the chain.
                boolean isRecursive = false;
                try {
                    // get string response
                    String jsonString = response.body().string();
                    // parse json
                    JSONObject json = new JSONObject(jsonString);
                    // The indexpageids flag in the request makes the reply list matching ids under
                    // query.pageids. A non-2xx reply has no body, so the read above throws and the
                    // defaults are reported.
                    JSONArray pageidArray = json.getJSONObject("query").getJSONArray("pageids");
                    boolean noMatch = pageidArray.length() == 0 || pageidArray.getString(0).equals("-1");
                    if( noMatch ) {
                        // backoff style recursion: drop the first word of the query and retry
                        String[] splits = title.split(" ");
                        // Retrying ends once the title is a single word or empty, and that attempt
                        // then reports failure.
                        noMatch = noMatch && splits.length <= 1;
                        if( noMatch ) {
                            pageId = "";
                            pageTitle = "";
                            success = false;
                        } else {
                            String nextTitle = "";
                            // Rejoins the words after the first with single spaces. "Left coronary
                            // artery" retries as "coronary artery", then, if still unmatched, as
                            // "artery".
                            for( int i=1; i<splits.length; i++) {
                                nextTitle += splits[i];
                                if( i != splits.length-1) {
                                    nextTitle += " ";
                                }
                            }
                            isRecursive = true;
                            // run async again with the new title
                            WikipediaService.getPageIds(nextTitle, callback);
                        }
                    } else {
                        pageId = pageidArray.getString(0);
                        // The reported title is the one that matched in this attempt, so after
                        // retries it is shorter than the caller's.
                        pageTitle = title;
                        success = true;
                    }
                } catch (Exception e) {
                    // empty
                }
                if( !isRecursive ) {
                    callback.onComplete(pageTitle, pageId, success);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // return empty result
                callback.onComplete(pageTitle, pageId, success);
            }
        });
    }

    public static void getPageBrief(String pageId, final OnGetPageBrief callback) {
        Call<ResponseBody> call = WIKI_SERVICE_INTERFACE.getPageBrief(pageId);
        call.enqueue(new Callback<ResponseBody>() {

            String desc = "";
            boolean success = false;

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx reply skips parsing and reports the initial empty result.
                if (response.isSuccessful()) {
                    try {
                        // get string response
                        String jsonString = response.body().string();
                        // The parse API returns rendered page HTML under parse.text["*"], and only
                        // the first <p> is kept. For a page with no paragraph, first() returns
                        // null, so the exception path reports empty and false.
                        String descElements = new JSONObject(jsonString).getJSONObject("parse").getJSONObject("text").getString("*");
                        Element paragraph = Jsoup.parse(descElements).select("p").first();
                        desc = paragraph.text();
                        success = true;
                    } catch (Exception e) {
                        // error
                        desc = "";
                        success = false;
                    }
                }

                // callback with the results
                callback.onComplete(desc, success);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // return empty result
                callback.onComplete(desc, success);
            }
        });
    }

    public static void getPageDescription(String title, final OnGetPageBrief callback) {
        getPageIds(title, new OnGetPageId() {
            @Override
            public void onComplete(String pageTitle, String pageId, boolean success) {
                // The brief is requested only for a non-empty id; otherwise the caller gets an
                // empty description without a second request.
                if (success && !pageId.equals("")) {
                    // we found a valid pageId, get the brief
                    WikipediaService.getPageBrief(pageId, callback);
                } else {
                    // cant find a page with that title
                    callback.onComplete("", false);
                }
            }
        });
    }

    public static interface OnGetPageId {
        public void onComplete(String pageTitle, String pageId, boolean success);
    }

    public static interface OnGetPageBrief {
        public void onComplete(String desc, boolean success);
    }

    public interface WikipediaServiceInterface {
        @GET("/wiki/{page}")
        Call<ResponseBody> getPage(@Path("page")String pageTitle);

        @GET("/w/api.php?action=query&redirects&indexpageids&format=json&titles=")
        Call<ResponseBody> getPageIds(@Query("titles")String pageTitle);

        /**
         * This is an absolute URL; prop=text brings back the rendered HTML that getPageBrief
         * reads, and pageid is appended as a query.
         */
        @GET("https://en.wikipedia.org/w/api.php?action=parse&prop=text&format=json")
        Call<ResponseBody> getPageBrief(@Query("pageid")String pageId);
    }

}
