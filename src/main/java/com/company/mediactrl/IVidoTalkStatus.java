/*
 * Callback interface for status codes from the talk signalling layer.
 */
package com.company.mediactrl;

/**
 * 对讲信令状态回调，由 IMediaCtrlSDK.statusChanged 调用（原生库的线程上）。
 */
public interface IVidoTalkStatus {
    void videoTalkStatusChanged(int status);
}
