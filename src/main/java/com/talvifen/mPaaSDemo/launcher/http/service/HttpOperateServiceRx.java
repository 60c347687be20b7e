/*
 * Retrofit declaration that fetches the app list as a raw ResponseBody Call.
 */
package com.talvifen.mPaaSDemo.launcher.http.service;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface HttpOperateServiceRx {

    // 获取应用列表
    @GET("platform/app/list")
    Call<ResponseBody> doLoadAppList();
}
