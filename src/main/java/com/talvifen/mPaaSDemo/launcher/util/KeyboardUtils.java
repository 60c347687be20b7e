package com.talvifen.mPaaSDemo.launcher.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Soft-keyboard helpers.
 */
public class KeyboardUtils {

    private static final Map<View, Boolean> FIXED_CONTENT_VIEWS = new WeakHashMap<>();

    /**
     * In a full-screen or translucent-status window adjustResize does nothing (Android issue 5497),
     * so an input near the bottom stays under the keyboard. This pads the content's first child by
     * the keyboard height while the keyboard is up. Safe to call on every start: the listener is
     * added once per window.
     */
    public static void fixAndroidBug5497(final Activity activity) {
        final ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        if (contentView == null || contentView.getChildCount() == 0 || FIXED_CONTENT_VIEWS.containsKey(contentView)) {
            return;
        }
        final View child = contentView.getChildAt(0);
        final int paddingBottom = child.getPaddingBottom();
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastKeyboardHeight;

            @Override
            public void onGlobalLayout() {
                View decorView = activity.getWindow().getDecorView();
                Rect visible = new Rect();
                decorView.getWindowVisibleDisplayFrame(visible);
                int hidden = decorView.getBottom() - visible.bottom;
                // Less than a quarter of the window hidden is a navigation bar, not a keyboard.
                int keyboardHeight = hidden > decorView.getHeight() / 4 ? hidden : 0;
                if (keyboardHeight != lastKeyboardHeight) {
                    lastKeyboardHeight = keyboardHeight;
                    child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(),
                            paddingBottom + keyboardHeight);
                }
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        FIXED_CONTENT_VIEWS.put(contentView, Boolean.TRUE);
    }
}
