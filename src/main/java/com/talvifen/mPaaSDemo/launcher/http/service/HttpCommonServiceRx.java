/*
 * Retrofit endpoint declarations for account, SMS code, push binding, messaging token and file
 * services. Every method returns an unexecuted Call of a raw ResponseBody, so callers must execute
 * or enqueue it and parse the body themselves. Relative paths resolve against the Retrofit
 * instance's base URL, while the absolute URLs and the @Url parameter of downloadFile bypass it.
 * @Body maps pass through the configured converter; the two push calls instead send form-encoded
 * fields.
 */
package com.talvifen.mPaaSDemo.launcher.http.service;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * getSecurityCode, getUserInfo and downloadFile take no header map. doBindPush and doUnBindPush
 * post to the same URL with identical signatures, so only the params decide which operation the
 * server performs.
 */
public interface HttpCommonServiceRx {

    String FILE_UPLOAD_AND_DOWNLOAD_SERVLET = "https://service.example/filemanager-app/FileUploadAndDownloadServlet";

    // 下载FileUrl文件
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    // 登录
    @POST("tboMemberInfo/loginMember")
    Call<ResponseBody> doLogin(@Body Map<String, String>map, @HeaderMap Map<String, String> headers);

    // 微信第三方登录
    @POST("tboMemberInfo/loginMemberByWechat")
    Call<ResponseBody> doLoginByWechat(@Body Map<String,String> map, @HeaderMap Map<String, String> headers);

    // 绑定微信
    @POST("tboMemberInfo/bindingByUnionId")
    Call<ResponseBody> doBindWechat(@Body Map<String,String> map, @HeaderMap Map<String, String> headers);

    // 注册
    @POST("tboMemberInfo/registerMember")
    Call<ResponseBody> doRegister(@Body Map<String, String>map, @HeaderMap Map<String, String> headers);

    // 用户信息修改
    @POST("tboMemberInfo/editTboMemberInfo")
    Call<ResponseBody> editUserInfo(@Body Map<String, String>map, @HeaderMap Map<String, String> headers);

    // 密码修改
    @POST("tboMemberInfo/changPwd")
    Call<ResponseBody> changePassword(@Body Map<String, String>map, @HeaderMap Map<String, String> headers);

    // 通用申请短信验证码接口
    @POST("ownerAuthInfo/getSmsCode")
    Call<ResponseBody> getSecurityCode(@Body Map<String, String>map);

    // 登录时修改密码验证短信
    @POST("tboMemberInfo/changPwdByCode")
    Call<ResponseBody> changePasswordByCode(@Body Map<String, String>map, @HeaderMap Map<String, String> headers);

    // 获取用户信息
    @GET("platform/user/info")
    Call<ResponseBody> getUserInfo();

    // 绑定推送
    @FormUrlEncoded
    @POST("https://service.example/MQTTProxy/redis_Redis_device.do")
    Call<ResponseBody> doBindPush(@FieldMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    // 解绑推送
    @FormUrlEncoded
    @POST("https://service.example/MQTTProxy/redis_Redis_device.do")
    Call<ResponseBody> doUnBindPush(@FieldMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    // 获取阿里消息服务token
    @GET("chatChannel/aliyun/getToken")
    Call<ResponseBody> getALToken(@HeaderMap Map<String, String> headers);

    // 文件资源管理通用查询
    @GET(FILE_UPLOAD_AND_DOWNLOAD_SERVLET)
    Call<ResponseBody> getFileUrl(@HeaderMap Map<String, String> headers);
}
