package com.dorvilor.websocket;

import java.io.IOException;
import java.net.URI;

/**
 * Stand-in for the vendored SDK's socket to the vendor's designer server, which can't be had:
 * connecting reports the failure to the listener.
 */
public class WebSocketClient {

    public interface WebSocketListener {
        void onOpen();

        void onMessage(String json);

        void onClose(int code, String reason);

        void onError(Exception ex);
    }

    private final URI uri;
    private final WebSocketListener listener;

    public WebSocketClient(URI uri, WebSocketListener listener) {
        this.uri = uri;
        this.listener = listener;
    }

    public void prepare() {
    }

    public void connect() {
        listener.onError(new IOException("No designer server at " + uri));
    }

    public void disconnect() {
    }

    public void sendMessage(String message) {
    }
}
