package com.dorvilor.http;

/** Stand-in for the vendored SDK's HTTP error: the reply's status code, when there was a reply. */
public class RequestError extends Exception {

    public static class NetworkResponse {
        public final int statusCode;

        NetworkResponse(int statusCode) {
            this.statusCode = statusCode;
        }
    }

    public final NetworkResponse networkResponse;

    public RequestError(int statusCode, Throwable cause) {
        super("HTTP request failed" + (statusCode > 0 ? " with status " + statusCode : ""), cause);
        this.networkResponse = statusCode > 0 ? new NetworkResponse(statusCode) : null;
    }
}
