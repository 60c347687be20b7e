/*
 * Fades a view in or out over 300 ms using its ViewPropertyAnimator; a null view is ignored.
 */
package com.galsatix.media.library.utils;

import android.view.View;

/**
 * 控件淡入淡出。淡出结束后控件为 GONE 且透明度恢复为 1，之后 setVisibility(VISIBLE) 即可重新显示。
 */
public class AnimateUtil {
    private static final long DURATION = 300;

    public static void fadeIn(View view) {
        if (view == null) {
            return;
        }
        // Cancelling first keeps an unfinished fade-out's end action from hiding the view after
        // this fade-in; the end action runs only when an animation ends normally.
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(DURATION);
    }

    public static void fadeOut(final View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        });
    }
}
