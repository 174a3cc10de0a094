/*
 * Runs a search against a caller-built URL and delivers the parsed result modules to a callback.
 * search returns the enqueued Call so the caller can cancel it. The callback gets an empty array
 * and false on transport failure, and otherwise the modules array with the 2xx flag.
 */
package com.fenvitia.humanAndroid.services;

import com.pelrivo.model.SearchResultContainer;
import com.pelrivo.model.SearchResults;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class SearchService {

    public static final SearchServiceInterface SERVICE_INTERFACE = HumanAppServices.createService(SearchServiceInterface.class);

    public static Call<SearchResults> search(String cookie, String searchURL, final OnSearchComplete callback) {

        // searchURL becomes the request URL through @Url: an absolute one replaces the base host,
        // and a relative one resolves against it.
        Call<SearchResults> call = SERVICE_INTERFACE.search(cookie, searchURL);
        call.enqueue(new Callback<SearchResults>() {
            @Override
            public void onResponse(Call<SearchResults> call, Response<SearchResults> response) {
                boolean success = response.isSuccessful();
                // Non-2xx replies keep this empty array, while a 2xx reply passes the modules
                // field through as the body holds it.
                SearchResultContainer[] searchResults = new SearchResultContainer[0];
                if( success ) {
                    try {
                        searchResults = response.body().modules;
                    } catch (Exception e) {
                        // empty
                    }
                }
                callback.onComplete(searchResults, success);
            }

            @Override
            public void onFailure(Call<SearchResults> call, Throwable t) {
                callback.onComplete(new SearchResultContainer[0], false);
            }
        });

        return call;
    }

    public static interface OnSearchComplete {
        public void onComplete(SearchResultContainer[] searchResults, boolean success);
    }

    public interface SearchServiceInterface {
        @GET
        Call<ResponseBody> searchRaw(@Header("Cookie") String cookie, @Url String apiUrl);

        @GET
        Call<SearchResults> search(@Header("Cookie") String cookie, @Url String apiUrl);

        /**
         * This is an absolute URL, so this call goes to that host rather than the shared base.
         */
        @GET("https://models.example/search/conditions")
        Call<SearchResults> getConditions(@Header("Cookie") String cookie, @Query("q") String q);
    }

}
