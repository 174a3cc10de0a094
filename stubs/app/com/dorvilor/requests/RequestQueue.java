package com.dorvilor.requests;

import com.dorvilor.network.JsonRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for the vendored SDK's HTTP request queue: runs requests one at a time off the main thread. */
public class RequestQueue {
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public synchronized <T> void add(JsonRequest<T> request) {
        executor.submit(request);
    }

    public synchronized void cancelAll() {
        executor.shutdownNow();
        executor = Executors.newSingleThreadExecutor();
    }
}
