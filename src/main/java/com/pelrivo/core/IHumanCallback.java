/*
 * Callback types for asynchronous work: completion and error for plain calls, and typed subclasses
 * whose data-less methods do nothing, so implementers override only onComplete(T), such as a
 * Bitmap or String result.
 */
package com.pelrivo.core;

import android.graphics.Bitmap;

public interface IHumanCallback {
    public abstract void onComplete();
    public abstract void onError(String reason);

    public abstract class HumanCallback implements IHumanCallback {
        public abstract void onComplete();

        public abstract void onError(String reason);
    }

    public abstract class HumanDataCallback<T> extends HumanCallback {
        public void onComplete() {}

        public void onError(String message) {}

        public abstract void onComplete(T data);
    }

    public abstract class BitmapCallback extends HumanDataCallback<Bitmap> {}
    public abstract class StringCallback extends HumanDataCallback<String> {}
}
