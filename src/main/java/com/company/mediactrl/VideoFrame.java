/*
 * Keeps its own copy of the first len bytes of a frame buffer, padding with zeros if len exceeds
 * the buffer.
 */
package com.company.mediactrl;

import java.util.Arrays;

/**
 * 一帧视频数据（原生库回调的前 len 个字节）。
 */
public class VideoFrame {
    private byte[] data;

    public void setVideoFrame(byte[] buf, int len) {
        this.data = Arrays.copyOf(buf, len);
    }
}
