package com.talvifen.mPaaSDemo.launcher.view;

import com.talvifen.mPaaSDemo.launcher.http.EbeiErrorCode;

/**
 * Result of an asynchronous job (permission check, recording, version check). The result may be a
 * JSON string, an Intent or null, as each job documents.
 */
public interface OnLoadFinishListener {

    void onSuccess(Object result);

    void onFailure(EbeiErrorCode errorCode);
}
