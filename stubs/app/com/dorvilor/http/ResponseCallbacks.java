package com.dorvilor.http;

/** Stand-in for the vendored SDK's HTTP reply callbacks. */
public interface ResponseCallbacks {

    interface SuccessListener<T> {
        void onResponse(T response);
    }

    interface ErrorListener {
        void onErrorResponse(RequestError error);
    }
}
