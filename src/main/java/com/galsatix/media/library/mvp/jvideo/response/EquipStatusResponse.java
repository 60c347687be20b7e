/*
 * Reply to a device call status query. Callers read the current talk state from the
 * VideoTalkStatus items in dataItems, which is null until populated.
 */
package com.galsatix.media.library.mvp.jvideo.response;

import java.util.List;

/**
 * 设备呼叫事件状态，dataItems 的第一项为当前事件。
 */
public class EquipStatusResponse extends ResponseBase {
    private List<VideoTalkStatus> dataItems;

    public List<VideoTalkStatus> getDataItems() {
        return dataItems;
    }

    /**
     * talkStatus：5 对方已挂断；3/4 可接听；0 设备已取消呼叫；1 事件已超时。
     */
    public static class VideoTalkStatus {
        private int talkStatus;

        public int getTalkStatus() {
            return talkStatus;
        }
    }
}
