package com.dorvilor.network;

import com.dorvilor.http.RequestError;
import com.dorvilor.http.ResponseCallbacks;

import java.io.IOException;
import java.lang.reflect.Type;

/** Stand-in for the vendored SDK's JSON request to the vendor's API server, which can't be had (see RequestQueue). */
public class JsonRequest<T> {
    private final String url;
    private final ResponseCallbacks.ErrorListener error;

    public JsonRequest(int method, String url, String body, Type type, ResponseCallbacks.SuccessListener<T> success, ResponseCallbacks.ErrorListener error) {
        this.url = url;
        this.error = error;
    }

    public void fail() {
        error.onErrorResponse(new RequestError(0, new IOException("No vendor API server at " + url)));
    }
}
