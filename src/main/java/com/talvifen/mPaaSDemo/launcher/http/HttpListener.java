package com.talvifen.mPaaSDemo.launcher.http;

/**
 * Callback of one HTTP call. onStart and onSuccess/onError run on the main thread when the call is
 * asynchronous; onDoInBackground runs before onSuccess on the thread that executed the call, so
 * work that must not block the screen (storing the user, the token) goes there.
 */
public abstract class HttpListener<T> {

    public void onStart() {
    }

    public abstract void onSuccess(T result);

    public abstract void onError(EbeiErrorCode errorCode);

    public void onDoInBackground(T result) {
    }
}
