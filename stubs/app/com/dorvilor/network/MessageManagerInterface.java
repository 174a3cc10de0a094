package com.dorvilor.network;

/** Stand-in for the vendored SDK's message channel to the designer server. */
public interface MessageManagerInterface {
    void onStart();

    void sendMessage(String message);

    void shutdown();
}
