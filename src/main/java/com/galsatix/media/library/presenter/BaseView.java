package com.galsatix.media.library.presenter;

import com.galsatix.media.library.mvp.jvideo.response.ResponseBase;

/**
 * JvideoPresenter 的回调界面；flag 为请求码（1001 事件、1002 状态查询、1003 登录、1004 开门）。
 */
public interface BaseView {
    void showLoading();

    void hideLoading();

    void successAction(int flag, ResponseBase response);

    void failAction(int flag, JsHttpException e);
}
