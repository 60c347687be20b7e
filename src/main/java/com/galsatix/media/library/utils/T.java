/*
 * Shows toasts through one static Toast shared by every method: the first call creates it centred
 * on screen, and later calls only swap its text and show it again, so a new message replaces the
 * one on screen instead of queuing behind it. The CharSequence methods skip text that
 * StringUtils.isEmpty reports as empty; the resource-id methods have no such check. hideToast
 * cancels the shared toast but keeps it for reuse.
 */
package com.galsatix.media.library.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class T {
	private static Toast toast;

	public static void hideToast() {
		if(toast != null) {
			toast.cancel();
		}
	}

	public static void show(Context ctx, CharSequence s, int duration) {
		if (!StringUtils.isEmpty(s)) {
			if (toast == null) {
				toast = Toast.makeText(ctx, s, duration);
				toast.setGravity(Gravity.CENTER, 0, 0);
			} else {
				// The duration passed here is not applied once the toast exists; the duration from
				// the first call stays.
				toast.setText(s);
			}

			toast.show();
		}
	}

	public static void showLong(Context ctx, CharSequence s) {
		if (!StringUtils.isEmpty(s)) {
			if (toast == null) {
				toast = Toast.makeText(ctx, s, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
			} else {
				toast.setText(s);
			}

			toast.show();
		}
	}

	public static void showShort(final Context ctx, final CharSequence s) {
		if (!StringUtils.isEmpty(s)) {

			try {
				if (toast == null) {
					toast = Toast.makeText(ctx, s, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
				} else {
					toast.setText(s);
				}
			} catch (Exception e) {
				// A thread without a Looper can't make a toast, so the main thread shows it.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// This fallback toast is not kept in the shared field and has no centre
						// gravity.
						Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
					}
				});
				// Returning here keeps the shared toast, which may still be null, from being
				// shown.
				return;
			}

			toast.show();
		}
	}

	public static void show(Context ctx, int resId, int duration) {
		if (toast == null) {
			toast = Toast.makeText(ctx, resId, duration);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			toast.setText(resId);
		}

		toast.show();
	}

	public static void showLong(Context ctx, int resId) {
		if (toast == null) {
			toast = Toast.makeText(ctx, resId, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			toast.setText(resId);
		}

		toast.show();
	}

	public static void showShort(Context ctx, int resId) {
		if (toast == null) {
			toast = Toast.makeText(ctx, resId, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			toast.setText(resId);
		}

		toast.show();
	}
}
