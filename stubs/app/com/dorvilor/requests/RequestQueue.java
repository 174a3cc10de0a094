package com.dorvilor.requests;

import com.dorvilor.network.JsonRequest;

/** Stand-in for the vendored SDK's HTTP request queue. Its requests go to the vendor's API server, which can't be had: each fails. */
public class RequestQueue {

    public <T> void add(JsonRequest<T> request) {
        request.fail();
    }

    public void cancelAll() {
    }
}
