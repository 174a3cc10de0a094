/*
 * Queries the search endpoint for conditions matching a text query and delivers the parsed module
 * list to a callback. The Retrofit interface is built once from ServiceManager's shared adapter.
 */
package com.pelrivo.services;

import com.pelrivo.core.IHumanCallback;
import com.pelrivo.model.Module;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class SearchService {
    private static final SearchServiceInterface SERVICE = ServiceManager.createService(SearchServiceInterface.class);

    public static void getConditions(String query, final IHumanCallback.HumanDataCallback<List<Module>> callback) {
        SERVICE.getConditions(query).enqueue(new Callback<List<Module>>() {
            @Override
            public void onResponse(Call<List<Module>> call, Response<List<Module>> response) {
                // For an HTTP error reply body() is null, so the callback receives null, not an
                // error.
                callback.onComplete(response.body());
            }

            @Override
            public void onFailure(Call<List<Module>> call, Throwable t) {
                // Failures pass an empty message here, unlike ModuleService, which passes null.
                callback.onError("");
            }
        });
    }

    public interface SearchServiceInterface {
        /**
         * The leading slash makes Retrofit resolve this path from the host root, ignoring any path
         * in the base URL.
         */
        @GET("/search/conditions")
        Call<List<Module>> getConditions(@Query("q") String query);
    }
}
