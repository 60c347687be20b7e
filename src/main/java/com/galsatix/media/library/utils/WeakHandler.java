/*
 * Handler that holds its owner only weakly, so queued messages don't keep it alive; getOwner
 * returns null once collected.
 */
package com.galsatix.media.library.utils;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private WeakReference<T> mOwner;

    public WeakHandler(T owner) {
        mOwner = new WeakReference<T>(owner);
    }

    public T getOwner() {
        return mOwner.get();
    }
}
