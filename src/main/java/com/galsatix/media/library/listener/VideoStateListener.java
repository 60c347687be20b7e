/*
 * Host-side listener for talk status codes and for lifecycle events of the talk screens.
 */
package com.galsatix.media.library.listener;

import com.galsatix.media.library.domain.VideoHook;

/**
 * 对讲结果回调：SDK 状态码（以及 TalkService 的 10001 来电）和界面生命周期。
 */
public interface VideoStateListener {
    void statusCode(int status);

    void videoLifeHook(VideoHook videoHook);
}
