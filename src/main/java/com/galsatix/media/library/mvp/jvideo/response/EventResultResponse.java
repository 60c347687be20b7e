package com.galsatix.media.library.mvp.jvideo.response;

/**
 * 呼叫事件处理结果。
 */
public class EventResultResponse extends ResponseBase {
}
