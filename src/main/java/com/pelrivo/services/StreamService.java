/*
 * Issues a GET for an arbitrary URL and feeds the raw body to a caller-supplied
 * AbstractStreamHandler, which reads it and publishes the bytes.
 */
package com.pelrivo.services;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class StreamService {
    private static final StreamServiceInterface SERVICE = ServiceManager.createService(StreamServiceInterface.class);

    public static void getByteStream(String url, ServiceManager.AbstractStreamHandler handler) {
        Call<ResponseBody> call = SERVICE.getStream(url);
        // The handler itself is the Retrofit callback, so its onResponse and onFailure decide what
        // the caller receives.
        call.enqueue(handler);
    }

    public interface StreamServiceInterface {
        @GET
        Call<ResponseBody> getStream(@Url String url);
    }
}
