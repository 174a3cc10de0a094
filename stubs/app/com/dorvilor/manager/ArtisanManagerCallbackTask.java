package com.dorvilor.manager;

/** Stand-in for the vendored SDK's callback task: the manager whose callback is run. */
final class ArtisanManagerCallbackTask {
    final ArtisanManager owner;

    ArtisanManagerCallbackTask(ArtisanManager owner) {
        this.owner = owner;
    }
}
