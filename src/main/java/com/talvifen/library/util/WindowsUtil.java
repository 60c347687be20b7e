/*
 * Measures views and reads the default display's pixel size through a lazily created shared
 * instance. The Context lives in a static field that every constructor call overwrites, while
 * getInstance builds the instance only once and ignores later contexts.
 */
package com.talvifen.library.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class WindowsUtil {
    public static WindowsUtil windowsUtil;

    private static Context context;

    public WindowsUtil(Context context1) {
        context = context1;
    }

    public static WindowsUtil getInstance(Context context) {
        if (windowsUtil == null) {
            windowsUtil = new WindowsUtil(context);
        }
        return windowsUtil;
    }

    public int getViewHeight(View view) {
        // Both specs are UNSPECIFIED with size 0, so the view reports its wanted size with no
        // limit from a parent.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredHeight();
    }

    public int getViewWidth(View view){
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredWidth();
    }

    public DisplayMetrics getWindowDisplay(){
        // Reads the static context, so the result follows whichever context was passed last to the
        // constructor.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm;
    }

    public int getWindowX(){
        return getWindowDisplay().widthPixels;
    }

    public int getWindowY() {
        return getWindowDisplay().heightPixels;
    }


    /**
     * Setting both focus flags before requestFocus lets a touch-mode view take focus.
     */
    public void setScrollTop(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }
}
