/*
 * Fetches a module list asynchronously from a caller-supplied URL and hands it to a callback. The
 * client interface comes from the shared adapter in ServiceManager, and Gson maps the body onto
 * ModuleResults.
 */
package com.pelrivo.services;

import com.pelrivo.core.IHumanCallback;
import com.pelrivo.model.Module;
import com.pelrivo.model.ModuleResults;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class ModuleService {
    private static final ModuleServiceInterface SERVICE = ServiceManager.createService(ModuleServiceInterface.class);

    public static void getModule(String url, final IHumanCallback.HumanDataCallback<List<Module>> callback) {
        /**
         * Get module data from a server
         * url: URL of the data to be fetched
         * callback: Called on HTTPResponse with the completed request
         */
        Call<ModuleResults> call = SERVICE.getModules(url);

        // enqueue returns at once, and the result reaches the callback later. An HTTP error reply
        // has no parsed body, so it reaches onComplete with null rather than onError.
        call.enqueue(new Callback<ModuleResults>() {
            @Override
            public void onResponse(Call<ModuleResults> call, Response<ModuleResults> response) {
                // Stays an empty list only if response is null. Otherwise it becomes either the
                // parsed list or null.
                List<Module> data = new ArrayList<Module>();
                if(response != null) {
                    ModuleResults result = response.body();
                    if(result != null) {
                        data = result.modules;
                    }else {
                        data = null;
                    }
                }

                callback.onComplete(data);
            }

            @Override
            public void onFailure(Call<ModuleResults> call, Throwable t) {
                // Network or parse failures report a null message.
                callback.onError(null);
            }
        });

    }

    public interface ModuleServiceInterface {
        @GET
        Call<ModuleResults> getModules(@Url String url);
    }
}
