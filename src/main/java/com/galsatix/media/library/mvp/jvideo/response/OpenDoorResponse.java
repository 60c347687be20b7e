package com.galsatix.media.library.mvp.jvideo.response;

/**
 * 远程开门结果。
 */
public class OpenDoorResponse extends ResponseBase {
}
