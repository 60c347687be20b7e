package com.talvifen.mPaaSDemo.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Helpers for WeChat share messages.
 */
public class Util {

    /**
     * Compresses the bitmap (a thumbnail already scaled to fit WeChat's 32 KB thumbData limit) to
     * JPEG bytes. With needRecycle the bitmap is recycled afterwards, so the caller must not use it
     * again.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
