package com.galsatix.media.library.domain;

/**
 * 对讲界面生命周期，经 VideoStateListener.videoLifeHook 通知宿主：
 * PREPARE 接听界面打开，START 对讲界面打开，FINISH 界面结束。
 */
public enum VideoHook {
    PREPARE, START, FINISH
}
