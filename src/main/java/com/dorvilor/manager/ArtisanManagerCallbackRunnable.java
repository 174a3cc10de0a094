/*
 * Adapts a callback task to Runnable, so that run() invokes the callback held by the task's owner.
 */
package com.dorvilor.manager;

final class ArtisanManagerCallbackRunnable implements Runnable {
    final ArtisanManagerCallbackTask task;

    ArtisanManagerCallbackRunnable(ArtisanManagerCallbackTask task) {
        this.task = task;
    }

    @Override
    public final void run() {

        task.owner.callback.execute();
    }
}
