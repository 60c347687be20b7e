/*
 * Turns call-event, equipment-status, door-open and login actions into HTTP requests and reports
 * each outcome back to one view. Each method copies fields from an entity into a request object
 * and hands it to HttpSender with a callback. The callback parses the JSON reply with Gson into a
 * typed response. Success and failure both reach the view through successAction or failAction,
 * tagged with a request code so the view can tell the four calls apart.
 */
package com.galsatix.media.library.mvp.jvideo;

import android.content.Context;

import com.google.gson.Gson;
import com.galsatix.media.library.http.HttpSender;
import com.galsatix.media.library.http.ResponseCallback;
import com.galsatix.media.library.domain.LocalJcEntity;
import com.galsatix.media.library.domain.LotEntity;
import com.galsatix.media.library.domain.UserInfo;
import com.galsatix.media.library.mvp.jvideo.request.HandleEventRequest;
import com.galsatix.media.library.mvp.jvideo.request.LoginRequest;
import com.galsatix.media.library.mvp.jvideo.request.OpenDoorRequest;
import com.galsatix.media.library.mvp.jvideo.request.QueryEquipStatus;
import com.galsatix.media.library.mvp.jvideo.response.EquipStatusResponse;
import com.galsatix.media.library.mvp.jvideo.response.EventResultResponse;
import com.galsatix.media.library.mvp.jvideo.response.LoginResponse;
import com.galsatix.media.library.mvp.jvideo.response.OpenDoorResponse;
import com.galsatix.media.library.presenter.BasePresenter;
import com.galsatix.media.library.presenter.BaseView;
import com.galsatix.media.library.presenter.JsHttpException;
import com.galsatix.media.library.utils.StringUtils;

import org.json.JSONObject;

/**
 * 呼叫事件、开门及登录请求处理
 *
 */

public class JvideoPresenter extends BasePresenter<BaseView> {
    /**
     * These are the request codes passed as the first argument of successAction and failAction;
     * each method uses only its own code, for both success and failure.
     */
    public static final int HTTP_HANDLER_EVENT_STATUS = 1001;
    public static final int HTTP_QUERY_EQUIP_STATUS = 1002;
    public static final int HTTP_USER_LOGIN = 1003;
    public static final int HTTP_OPEN_DOOR = 1004;

    /**
     * Attaches the given view at construction, so no separate attach call is needed before sending
     * a request.
     */
    public JvideoPresenter(BaseView view) {
        attachView(view);
    }

    /**
     * 处理呼叫通知
     *
     * @param context
     * @param lotEntity     事件id, 人员id, 子系统代码
     * @param evenState     呼叫事件状态
     */
    public void handlerEventStatus(Context context, final LotEntity lotEntity, String evenState) {
        // Builds the body for HandleEventRequest: a HandleEventEntity with event id, person id,
        // state and subsystem code is stored in the request's p field.
        HandleEventRequest request = new HandleEventRequest();

        final HandleEventRequest.HandleEventEntity entity = new HandleEventRequest.HandleEventEntity();
        // The id is sent only when StringUtils.isNotEmpty accepts it; otherwise an empty string
        // goes in its place. Person id and subsystem code are copied unchecked, and a null
        // lotEntity throws NullPointerException here.
        String eventId = StringUtils.isNotEmpty(lotEntity.getEventId()) ? lotEntity.getEventId() : "";
        entity.setEventId(eventId);
        entity.setPersonId(lotEntity.getPersonId());
        entity.setEventState(evenState);
        entity.setSubsystemCode(lotEntity.getSubsystemCode());

        // 设置参数
        request.setP(entity);

        // This call and queryEquipStatus go through HttpSender.post, while openDoor and userLogin
        // use HttpSender.send.
        HttpSender.post(context, request, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The try also covers successAction, so an exception thrown by the view there is
                // reported again as failAction with the same code.
                try {
                    EventResultResponse eventResultResponse = new Gson().fromJson(response.toString(), EventResultResponse.class);
                    mvpView.successAction(HTTP_HANDLER_EVENT_STATUS, eventResultResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors are wrapped in JsHttpException, so the view handles them the
                    // same way as network failures.
                    mvpView.failAction(HTTP_HANDLER_EVENT_STATUS, new JsHttpException(e));
                }
            }

            @Override
            public void onFailure(JsHttpException errorException) {
                mvpView.failAction(HTTP_HANDLER_EVENT_STATUS, errorException);
            }
        });
    }

    /**
     * 远程开门
     *
     * @param context
     * @param lotEntity     区域id, 设备id, 人员id, 子系统代码
     */
    public void openDoor(final Context context, final LocalJcEntity lotEntity) {
        // Unlike the call-event requests, the fields go directly on the request with no nested
        // entity, and isVoip and operateMode keep their defaults.
        OpenDoorRequest openDoorRequest = new OpenDoorRequest();
        openDoorRequest.setAreaId(lotEntity.getAreaId());
        openDoorRequest.setEquipmentId(lotEntity.getEquipmentId());
        openDoorRequest.setPersonId(lotEntity.getPersonId());
        openDoorRequest.setSubsystemCode(lotEntity.getSubsystemCode());

        HttpSender.send(context, openDoorRequest, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    OpenDoorResponse eventResultResponse = new Gson().fromJson(response.toString(), OpenDoorResponse.class);
                    mvpView.successAction(HTTP_OPEN_DOOR, eventResultResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    mvpView.failAction(HTTP_OPEN_DOOR, new JsHttpException(e));
                }
            }

            @Override
            public void onFailure(JsHttpException errorException) {
                mvpView.failAction(HTTP_OPEN_DOOR, errorException);
            }
        });
    }

    /**
     * 查询呼叫状态
     *
     * @param context
     * @param lotEntity     事件id, 人员id, 子系统代码
     */
    public void queryEquipStatus(Context context, LotEntity lotEntity) {
        QueryEquipStatus statusRequest = new QueryEquipStatus();

        QueryEquipStatus.QueryEquipEntity entity = new QueryEquipStatus.QueryEquipEntity();
        // The event id gets the same empty-string fallback as in handlerEventStatus. No state
        // field is sent.
        String eventId = StringUtils.isNotEmpty(lotEntity.getEventId()) ? lotEntity.getEventId() : "";
        entity.setEventId(eventId);
        entity.setPersonId(lotEntity.getPersonId());
        entity.setSubsystemCode(lotEntity.getSubsystemCode());

        statusRequest.setP(entity);

        HttpSender.post(context, statusRequest, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    EquipStatusResponse eventResultResponse = new Gson().fromJson(response.toString(), EquipStatusResponse.class);
                    mvpView.successAction(HTTP_QUERY_EQUIP_STATUS, eventResultResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    mvpView.failAction(HTTP_QUERY_EQUIP_STATUS, new JsHttpException(e));
                }
            }

            @Override
            public void onFailure(JsHttpException errorException) {
                mvpView.failAction(HTTP_QUERY_EQUIP_STATUS, errorException);
            }
        });
    }

    /**
     * 用户登录
     * @param context
     * @param userInfo      用户信息对象
     */
    public void userLogin(Context context, UserInfo userInfo) {
        // Only cno, usr and psw are copied into the request; passKey, title and headPortrait are
        // not sent.
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setCno(userInfo.getCno());
        loginRequest.setUsr(userInfo.getUsr());
        loginRequest.setPsw(userInfo.getPsw());
        HttpSender.send(context, loginRequest, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The parsed login response is handed to the view as is; the presenter stores
                    // no user state of its own.
                    LoginResponse loginResponse = new Gson().fromJson(response.toString(), LoginResponse.class);
                    mvpView.successAction(HTTP_USER_LOGIN, loginResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    mvpView.failAction(HTTP_USER_LOGIN, new JsHttpException(e));
                }
            }

            @Override
            public void onFailure(JsHttpException errorException) {
                mvpView.failAction(HTTP_USER_LOGIN, errorException);
            }
        });
    }
}
