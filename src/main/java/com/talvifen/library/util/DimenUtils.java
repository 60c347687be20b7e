package com.talvifen.library.util;

import android.content.Context;

/**
 * Same conversion as {@link ViewUtil#dp2px(Context, float)}; kept under this name for its callers.
 */
public class DimenUtils {

	public static int dip2px(Context context, float dpValue) {
		return ViewUtil.dp2px(context, dpValue);
	}
}
