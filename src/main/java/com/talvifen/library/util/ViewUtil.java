/*
 * Builds, shows and dismisses the library's own alert, select and progress dialogs, and also holds
 * small view helpers for long-press timing, popup windows, dp/px conversion, text measuring and
 * fitting, and checks for installed apps. Each getXxxDialog method only configures a dialog; each
 * showXxx method first looks up the support FragmentManager and returns null when the context is
 * not a FragmentActivity. Dialog builders share one sequence: not cancelable by default, then
 * title, then message only when it is non-empty, then button text, then listeners. The class keeps
 * no state; every method is static and works only on its arguments.
 */
package com.talvifen.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talvifen.library.ui.dialog.CommonAlertDialog;
import com.talvifen.library.ui.dialog.CommonAlertDialogFragment;
import com.talvifen.library.ui.dialog.DialogStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ViewUtil {

    /**
     * dialog   CommonAlertDialogFragment
     *
     * @param context       上下文
     * @param title         标题
     * @param message       内容
     * @param okListener    确认按钮点击事件
     * @param cancelListener 取消按钮点击事件
     *@param okTxt          确认按钮文字
     * @param cancelTxt      取消按钮文字          @return
     */
    public static CommonAlertDialogFragment getAlertDialog(Context context, String title, String message, CommonAlertDialogFragment.OnBtnClickListener okListener, CommonAlertDialogFragment.OnBtnClickListener cancelListener,String okTxt,String cancelTxt) {
        // A fresh fragment per call, so each returned dialog carries only the settings applied
        // below.
        CommonAlertDialogFragment dialog = new CommonAlertDialogFragment();
        dialog.setCancelable(false);
        dialog.setTitle(title);
        // An empty or null message is skipped, so the dialog keeps whatever message it had by
        // default instead of an empty one.
        if (!StringUtil.isStringNullOrEmpty(message)) {
            dialog.setMessage(message);
        }
        // Both texts are passed together when either one is non-empty, so the other may arrive as
        // null or "".
        if(!StringUtil.isStringNullOrEmpty(okTxt) || !StringUtil.isStringNullOrEmpty(cancelTxt)) {
            dialog.setButtonText(okTxt, cancelTxt);
        }
        dialog.setOkClickListener(okListener);
        dialog.setCancelClickListener(cancelListener);
        return dialog;
    }

    /**
     * dialog   CommonAlertDialog
     *
     * @param context       上下文
     * @param title         标题
     * @param message       内容
     * @param okListener    确认按钮点击事件
     * @param cancelListener 取消按钮点击事件
     *@param okTxt          确认按钮文字
     * @param cancelTxt      取消按钮文字          @return
     */
    public static CommonAlertDialog getCommonAlertDialog(Context context, String title, String message, CommonAlertDialog.OnBtnClickListener okListener, CommonAlertDialog.OnBtnClickListener cancelListener,String okTxt,String cancelTxt) {
        // Same steps as getAlertDialog, but for the non-fragment dialog, which is built from the
        // context directly.
        CommonAlertDialog dialog = new CommonAlertDialog(context);
        dialog.setCancelable(false);
        dialog.setTitle(title);
        if (!StringUtil.isStringNullOrEmpty(message)) {
            dialog.setMessage(message);
        }
        if(!StringUtil.isStringNullOrEmpty(okTxt) || !StringUtil.isStringNullOrEmpty(cancelTxt)) {
            dialog.setButtonText(okTxt, cancelTxt);
        }
        dialog.setOkClickListener(okListener);
        dialog.setCancelClickListener(cancelListener);
        return dialog;
    }

    /**
     * dialog  CommonAlertDialogFragment  选择对话框
     * @param context        上下文
     * @param title          标题
     * @param selectListener
     * @param okListener
     * @param cancelListener
     * @return
     */
    public static CommonAlertDialogFragment getSelectDialog(Context context, String title, CommonAlertDialogFragment.OnBtnClickListener selectListener, CommonAlertDialogFragment.OnBtnClickListener okListener, CommonAlertDialogFragment.OnBtnClickListener cancelListener) {
        // The message is "" and both button texts are null, so getAlertDialog sets neither; only
        // the SELECT style and the select listener are added here.
        CommonAlertDialogFragment dialog = getAlertDialog(context, title, "", okListener, cancelListener, null, null);
        dialog.setStyle(DialogStyle.SELECT);
        dialog.setSelectClickListener(selectListener);
        return dialog;
    }

    /**
     * 展示对话框
     *  @param context        上下文
     * @param title          标题
     * @param message        内容
     * @param okListener     选择按钮点击事件
     * @param cancelListener 取消按钮点击事件
     * @return
     */
    public static CommonAlertDialogFragment showAlertDialog(Context context, String title, String message, CommonAlertDialogFragment.OnBtnClickListener okListener, CommonAlertDialogFragment.OnBtnClickListener cancelListener) {
        // Null button texts reach getAlertDialog, which then leaves the default button labels in
        // place.
        return showAlertDialog(context, title, message, okListener, cancelListener, null, null);
    }

    /**
     * 展示对话框
     *
     *
     * @param context        上下文
     * @param titleID          标题ID
     * @param messageID      内容ID
     * @param okListener
     * @param cancelListener
     * @return
     */
    public static CommonAlertDialogFragment showAlertDialog(Context context, int titleID, int messageID, CommonAlertDialogFragment.OnBtnClickListener okListener, CommonAlertDialogFragment.OnBtnClickListener cancelListener) {
        // Both ids are resolved with getString before delegating, so each must name an existing
        // string resource.
        return showAlertDialog(context, context.getString(titleID), context.getString(messageID), okListener, cancelListener);
    }



    /**
     * @param handler       主线程的handler对象
     * @param longClickView 长按的View
     * @param longPressTime 长按时间(ms)
     */
    public static void setLongClick(Handler handler, final View longClickView, final long longPressTime, final View.OnLongClickListener longClickListener) {
        // Arms a delayed runnable on ACTION_DOWN and disarms it on movement past TOUCH_MAX pixels,
        // on UP or on CANCEL. The listener fires only if the finger stays down and near its start
        // for longPressTime ms. The handler must run on the thread that may touch the view.
        longClickView.setOnTouchListener(new View.OnTouchListener() {

            private int mLastMotionX;
            private int mLastMotionY;
            // 判定为拖动的阈值，移动超过这个距离才会触发
            private int TOUCH_MAX = 50;

            // 创建一个 Runnable 用于长按触发
            private Runnable longPressRunnable = new Runnable() {
                @Override
                public void run() {
                    // 这里处理长按事件
                    if (longClickListener != null) {
                        longClickListener.onLongClick(longClickView);
                    }
                }
            };

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Coordinates are truncated to int pixels relative to the view, matching the int
                // start point stored on DOWN.
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Any runnable still pending from an earlier touch is removed first, so
                        // two presses never queue two long-click calls.
                        handler.removeCallbacks(longPressRunnable);

                        mLastMotionX = x;
                        mLastMotionY = y;

                        handler.postDelayed(longPressRunnable, longPressTime);
                        break;
                    // The distance is measured from the DOWN point, not the previous move. For
                    // example, DOWN at (100,100) and MOVE at (140,160) gives dy 60 > 50, which
                    // cancels the press. A later move back toward the start does not re-arm it.
                    case MotionEvent.ACTION_MOVE:
                        // 判断当前手指移动的距离，如果移动的距离超出了我们的阈值，那么移除长按事件
                        if (Math.abs(mLastMotionX - x) > TOUCH_MAX
                                || Math.abs(mLastMotionY - y) > TOUCH_MAX)
                            handler.removeCallbacks(longPressRunnable);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        handler.removeCallbacks(longPressRunnable);
                        break;
                    default:
                        break;
                }
                // Every event is consumed, so the view's own onTouchEvent, and with it its normal
                // click handling, never sees these touches.
                return true;
            }
        });
    }

    /**
     * 弹出dialog 包装类
     * @param context
     * @param commonAlertDialogFragment
     * @return
     */
    public static CommonAlertDialogFragment showCommonDialog(Context context, CommonAlertDialogFragment commonAlertDialogFragment) {
        // A fixed default tag is used, so separate calls share one tag in the fragment manager.
        return showCommonDialog(context, commonAlertDialogFragment, "CommonDialogFragment");
    }

    /**
     * 弹出dialog
     * @param context
     * @param commonAlertDialogFragment
     * @param tag
     * @return
     */
    public static CommonAlertDialogFragment showCommonDialog(Context context, CommonAlertDialogFragment commonAlertDialogFragment, String tag) {
        // Returns null and shows nothing when the context is null or is not a FragmentActivity;
        // callers must handle a null result.
        if (context == null) {
            return null;
        }
        FragmentManager fragmentManager = null;
        if (context instanceof FragmentActivity) {
            fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }
        if (fragmentManager == null) {
            return null;
        }
        // The activity context is handed to the fragment before show, so it is already set when
        // show runs.
        commonAlertDialogFragment.setActivityContext(context);
        commonAlertDialogFragment.show(fragmentManager, tag);
        return commonAlertDialogFragment;
    }

    //=================================弹框++++++++++++++++++++++++++

    /**
     *  显示alert
     *
     * @param context        上下文
     * @param title          标题
     * @param message        内容
     * @param okTxt          确认按钮文字
     * @param okListener     事件点击
     * @return
     */
    public static CommonAlertDialogFragment showAlertDialog(Context context, String title, String message, String okTxt, CommonAlertDialogFragment.OnBtnClickListener okListener) {
        // Same FragmentManager lookup as showCommonDialog, but without the null check on context;
        // a null context also fails the instanceof test and returns null.
        FragmentManager fragmentManager = null;
        if (context instanceof FragmentActivity) {
            fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }
        if (fragmentManager == null) {
            return null;
        }
        // cancelTxt is "", so button text is applied only when okTxt is non-empty.
        CommonAlertDialogFragment dialog = getAlertDialog(context, title, message, okListener, null, okTxt, "");
        // Turns this into a single-button alert; the cancel listener passed above is null in any
        // case.
        dialog.setCancelButtonVisible(false);
        dialog.show(fragmentManager, "CommonAlertDialogFragment");
        return dialog;
    }

    /**
     * 显示alert
     * @param context
     * @param title
     * @param message
     * @param okListener
     * @param cancelListener
     * @param okTxt
     * @param cancelTxt
     * @return
     */
    public static CommonAlertDialogFragment showAlertDialog(Context context, String title, String message, CommonAlertDialogFragment.OnBtnClickListener okListener, CommonAlertDialogFragment.OnBtnClickListener cancelListener, String okTxt, String cancelTxt) {
        // Unlike the six-argument getAlertDialog, this one shows the dialog right away under the
        // tag "CommonAlertDialogFragment".
        FragmentManager fragmentManager = null;
        if (context instanceof FragmentActivity) {
            fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }
        if (fragmentManager == null) {
            return null;
        }
        CommonAlertDialogFragment dialog = getAlertDialog(context, title, message, okListener, cancelListener, okTxt, cancelTxt);
        dialog.show(fragmentManager, "CommonAlertDialogFragment");
        return dialog;
    }

    /**
     * 显示进度框
     *
     * @param context
     * @return
     */
    public static CommonAlertDialog showProgressDialog(Context context) {
        // Empty title and message; the three-argument overload passes cancelable false, so the
        // user cannot dismiss it.
        return showProgressDialog(context, "", "");
    }

    /**
     * @param context
     * @param title
     * @param message
     * @return
     */
    public static CommonAlertDialog showProgressDialog(Context context, String title, String message) {
        return showProgressDialog(context, title, message, false);
    }

    /**
     * 显示进度框
     * @param context
     * @param titleID
     * @param messageID
     * @return
     */
    public static CommonAlertDialog showProgressDialog(Context context, int titleID, int messageID) {
        String title = "";
        String message = "";
        // Ids of 0 or below are treated as "no text" and leave an empty string, so callers can
        // pass 0 for a missing title or message.
        if (titleID > 0) {
            title = context.getString(titleID);
        }
        if (messageID > 0) {
            message = context.getString(messageID);
        }
        return showProgressDialog(context, title, message);
    }

    /**
     * 进度框
     * @param context
     * @param title
     * @param message
     * @param cancelable
     * @return
     */
    public static CommonAlertDialog showProgressDialog(Context context, String title, String message, boolean cancelable) {
        // Builds a blank dialog with no listeners through getCommonAlertDialog, then changes
        // cancelable, style, title and message, so the values given here win over that helper's
        // defaults.
        CommonAlertDialog dialog = getCommonAlertDialog(context, "", "", null, null, "", "");
        dialog.setCancelable(cancelable);
        dialog.setStyle(DialogStyle.PROGRESS);
        dialog.setTitle(title);
        if (!StringUtil.isStringNullOrEmpty(message)) {
            dialog.setMessage(message);
        }
        dialog.setCancelButtonVisible(false);
        // Goes through showAlertDialog(CommonAlertDialog), so initData runs before show.
        showAlertDialog(dialog);
        return dialog;
    }

    /**
     * 选择框
     * @param context
     * @param title
     * @param selectListener
     * @param okListener
     * @param cancelListener
     * @return
     */
    public static CommonAlertDialogFragment showSelectDialog(Context context, String title, CommonAlertDialogFragment.OnBtnClickListener selectListener, CommonAlertDialogFragment.OnBtnClickListener okListener, CommonAlertDialogFragment.OnBtnClickListener cancelListener) {
        // Returns null when no support FragmentManager is available; otherwise shows the select
        // dialog under its own tag.
        FragmentManager fragmentManager = null;
        if (context instanceof FragmentActivity) {
            fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }
        if (fragmentManager == null) {
            return null;
        }
        CommonAlertDialogFragment dialog = getSelectDialog(context, title, selectListener, okListener, cancelListener);
        dialog.show(fragmentManager, "CommonSelectDialogFragment");
        return dialog;
    }

    /**
     * 显示进度框
     * @param context
     * @param title
     * @param message
     * @param cancelable
     * @return
     */
    public static CommonAlertDialogFragment showProgressDialogFragment(Context context, String title, String message, boolean cancelable) {
        FragmentManager fragmentManager = null;
        if (context instanceof FragmentActivity) {
            fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }
        if (fragmentManager == null) {
            return null;
        }
        // Built directly rather than through getAlertDialog, so cancelable comes from the argument
        // and no button text or listeners are set.
        CommonAlertDialogFragment dialog = new CommonAlertDialogFragment();
        dialog.setCancelable(cancelable);
        dialog.setStyle(DialogStyle.PROGRESS);
        dialog.setTitle(title);
        if (!StringUtil.isStringNullOrEmpty(message)) {
            dialog.setMessage(message);
        }
        dialog.setCancelButtonVisible(false);
        dialog.show(fragmentManager, "ProgressDialogFragment");
        return dialog;
    }

    /**
     * 系统toast消息提示 短时间显示Toast
     *
     * @param context
     * @param message
     */
    public static void toastMsg(Context context, String message) {
        // Short duration only; the message is shown as passed.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 系统toast消息提示 短时间显示Toast
     *
     * @param context
     * @param resId
     */
    public static void toastMsg(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }


    /**
     * 系统toast消息提示
     * @param context
     * @param resId
     * @param duration  消息显示多久: 毫秒
     */
    public static void toastMsg(final Context context, final int resId, final long duration) {
        // The toast object is created once and shown again and again by the timer below, instead
        // of a new toast for each showing.
        final Toast toast=Toast.makeText(context, resId, Toast.LENGTH_SHORT);

        //设置循环
        final Timer timerShow = new Timer();
        // Starts at once and repeats every 2000 ms on the Timer's background thread.
        timerShow.schedule(new TimerTask() {
            @Override
            public void run() {
                //显示Toast
                toast.show();
            }
        }, 0, 2000);// 隔2秒弹出

        //设置循环结束
        final Timer timer = new Timer();
        // After duration ms, cancels the toast and both timers. For example, duration 5000 shows
        // it at 0, 2000 and 4000 ms, then stops at 5000. Cancelling timer from inside its own task
        // ends that thread as well.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //取消Toast显示
                toast.cancel();
                //取消一开始的计时器，不再执行原先的操作
                timerShow.cancel();
                timer.cancel();
            }
        }, duration);// 循环显示多久
    }

    /**
     * 显示进度框
     * @param dialog
     */
    public static void showAlertDialog(CommonAlertDialog dialog) {
        // initData is called before show on every progress dialog that passes through here.
        dialog.initData();
        dialog.show();
    }

    /**
     * 取消dialog
     * @param commonAlertDialogFragment
     */
    public static void dismissDialog(CommonAlertDialogFragment commonAlertDialogFragment) {
        if (commonAlertDialogFragment != null) {
            // The state-loss variant lets this dismissal run after the activity has saved its
            // state without throwing; null arguments are ignored.
            commonAlertDialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * 取消dialog
     * @param commonAlertDialog
     */
    public static void dismissDialog(CommonAlertDialog commonAlertDialog) {
        if (commonAlertDialog != null) {
            commonAlertDialog.dismiss();
        }
    }

    //=============================================弹框--------------------------------



    //=============================================PopupWindow  popWindow ++++++++++++++++++++++++++++++++

    /**
     * popWindow,默认背景色是透明的，点击外侧无法关闭
     * @param view popWindow展示的view
     * @param parentView 父view
     * @param x 展示在x轴位置
     * @param y 展示在y轴位置
     */
    public static PopupWindow showPopupWindow(View view, View parentView, int width, int heigh, int showGravity, int x, int y){
        //1.构造一个PopupWindow，参数依次是加载的View，宽高
        PopupWindow popSubmit = new PopupWindow(view,
                width,
                heigh);
        // With outside touch off, a tap outside the popup does not close it; it closes through its
        // own views or dismiss.
        popSubmit.setOutsideTouchable(false);

        //设置PopupWindow背景色透明
        popSubmit.setBackgroundDrawable(new BitmapDrawable());

        //2.设置 View可点击
        popSubmit.setFocusable(true);

        //3.显示
        popSubmit.showAtLocation(parentView, showGravity, x, y);
        return popSubmit;
    }

    /**
     * popWindow ,默认背景色是透明的，点击外侧可以关闭
     * @param view popWindow展示的view
     * @param parentView 父view
     * @param width popWindow的宽
     * @param heigh popWindow的高
     * @param gravity 显示在父view的位置，showGravity设置为Gravity.TOP,TOP可变化，主要是对于展示出的popWindow位置的影响
     * @param xOff x轴偏移量
     * @param yOff y轴偏移量
     * @return
     */
    public static PopupWindow showPopupWindowWithView(View view, View parentView, int width, int heigh, int gravity, int xOff, int yOff){
        //1.构造一个PopupWindow，参数依次是加载的View，宽高
        PopupWindow popSubmit = new PopupWindow(view,
                width,
                heigh);
        // The only difference from showPopupWindow besides placement: outside taps dismiss this
        // one.
        popSubmit.setOutsideTouchable(true);

        //设置PopupWindow背景色透明
        popSubmit.setBackgroundDrawable(new BitmapDrawable());

        //2.设置 View可点击
        popSubmit.setFocusable(true);

        //3.展示
        popSubmit.showAsDropDown(parentView, xOff, yOff, gravity);
        // The popup is anchored below parentView, shifted by xOff and yOff and aligned by gravity.
        // Callers keep the returned window to dismiss it.
        return popSubmit;
    }

    //=======================================PopupWindow ------------------

    /**
     * px转dp
     *
     * @param context
     * @param px
     * @return
     */
    public static int px2dp(Context context, float px) {
        // density is the pixels-per-dp factor of the screen.
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest value. For example, 33 px at density
        // 2.0 gives 16.5 + 0.5 = 17.0, so 17 dp.
        return (int) (px / scale + 0.5f);
    }



    /**
     * dp to px
     */
    public static int dp2px(Context context, float dpValue) {
        // For example, 10.3 dp at density 2.0 gives 20.6 + 0.5 = 21.1, which truncates to 21 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取安卓屏幕的分辨率
     *
     * @return
     */
    public static DisplayMetrics getScreenSize(Activity context) {
        // Fills the metrics from the window manager's default display, so the result is in real
        // pixels for that display.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = context.getWindowManager();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * 获取状态栏高度
     * @param activity
     * @return
     */
    public static int getStatusBarHeight(Context activity) {
        Resources resources = activity.getResources();
        // Looks up the platform's own dimension by name in the "android" package, then converts it
        // to pixels for this device.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        return height;

    }

    /**
     * 获取文字高度
     * @param paint
     * @return
     */
    public static float getTextHeight(Paint paint) {
        // ascent is negative above the baseline, so negating it and adding descent gives the full
        // line height. For example, ascent -12 and descent 4 give 16.
        return -paint.ascent() + paint.descent();
    }

    /**
     * 获取中心文字点
     * @param mScanRect
     * @param strPaint
     * @param str
     * @return
     */
    public static Point getCenterTextPonit(RectF mScanRect, Paint strPaint, String str) {
        // Returns a drawing origin for Canvas.drawText: x is the left edge of the text and y is
        // its baseline, chosen so the string sits centered in the rectangle.
        Point mPoint = new Point();
        int strWidth = (int) strPaint.measureText(str);
        // Shifts right by half the rect width and back by half the string width. For example, left
        // 0, width 100 and string width 30 give 0 + 50 - 15 = 35.
        int x = (int) mScanRect.left + ((int) mScanRect.width() >> 1)
                - (strWidth >> 1);
        // Starts from the baseline that puts the text flush with the bottom of the rect. For
        // example, bottom 40, ascent -12 and height 16 give 40 + 12 - 16 = 36.
        int y = (int) mScanRect.bottom + (int) -strPaint.ascent()
                - (int) getTextHeight(strPaint);
        // Moves up by half the rect height less half the text height. With height 40 that is 20 -
        // 8 = 12, so y becomes 24, and the +1 below gives 25.
        y -= ((int) mScanRect.height() >> 1) - ((int) getTextHeight(strPaint) >> 1);
        mPoint.x = x;
        mPoint.y = y + 1;
        return mPoint;
    }

    /**
     * 获取适合宽度的文字大小
     * @param paint
     * @param width
     * @param string
     * @return
     */
    public static float getTextSizeWithWidth(Paint paint, int width, String string) {
        // Shrinks the font by 1 unit at a time until the string fits width. It changes the paint
        // passed in and returns the final size; if the text already fits, nothing changes.
        float paintFontSize = paint.getTextSize();
        boolean isWidthEnough;
        do {
            float paintFontWidth = getTextWidth(paint, string);
            isWidthEnough = paintFontWidth > width;
            if (isWidthEnough) {
                paintFontSize--;
                paint.setTextSize(paintFontSize);
            }
        } while (isWidthEnough);
        return paintFontSize;
    }

    /**
     * 获取适合高度的文字大小
     * @param paint
     * @param height
     * @return
     */
    public static float getTextSizeWithHeight(Paint paint, int height) {
        // The height counterpart of getTextSizeWithWidth: steps the paint's size down by 1 until
        // ascent-to-descent height is no more than height. The paint is left at that size.
        float paintFontSize = paint.getTextSize();
        boolean isHeightEnough;
        do {
            float paintFontWidth = getTextHeight(paint);
            isHeightEnough = paintFontWidth > height;
            if (isHeightEnough) {
                paintFontSize--;
                paint.setTextSize(paintFontSize);
            }
        } while (isHeightEnough);
        return paintFontSize;
    }

    /**
     * 文字宽度
     * @param paint
     * @param string
     * @return
     */
    public static float getTextWidth(Paint paint, String string) {
        return paint.measureText(string);
    }

    /**
     * 根据文字大小，返回文字的宽和高
     * @param textHeight
     * @param string
     * @return
     */
    public static DisplayMetrics getTextSize(int textHeight, String string) {
        // DisplayMetrics is only used as a holder for two ints here: widthPixels is the text width
        // and heightPixels is the line height.
        DisplayMetrics metrics = new DisplayMetrics();
        Paint paint = new Paint();
        paint.setTextSize(textHeight);
        // A new default Paint is used, so the typeface and other settings of any real view are not
        // taken into account.
        metrics.widthPixels = (int) paint.measureText(string);
        Paint.FontMetrics fm = paint.getFontMetrics();
        metrics.heightPixels = (int) (fm.descent - fm.ascent);
        return metrics;
    }

    /**
     * 用户输入限制
     * @param view
     * @param count
     */
    public static void setEditTextMaxLength(EditText view, int count) {
        // Replaces every filter already set on the view with this single length limit.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(count)};
        view.setFilters(filters);
    }

    /**
     * text控件文字过长显示...
     * @param view
     */
    public static void setTextSingleEnd(TextView view){
        // Together these force one line with "..." at the end when the text is too long.
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
    }



    /**
     * 设置TextView的大小根据文字的大小>宽和高有固定长度设定
     * @param textView
     * @param width
     * @param heigth
     */
    public static void setTextFitView(final TextView textView, int width, int heigth) {
        // A scratch TextView with the same text and fixed width is measured, so the real view is
        // not changed until a size is found.
        TextView mTextView = new TextView(textView.getContext());
        mTextView.setText(textView.getText().toString());
        mTextView.setWidth(width);
        //设置初始大小为textView的大小
        float fontSize = textView.getTextSize();
        boolean isHeightEnough;
        do {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            // measure(0, 0) gives both specs as UNSPECIFIED with size 0. Since setWidth fixed the
            // width, only the height grows, by wrapping.
            mTextView.measure(0, 0);
            isHeightEnough = mTextView.getMeasuredHeight() > heigth;
            if (isHeightEnough) {
                fontSize--;
            }
        } while (isHeightEnough);
        // Writes the found size in pixels, so no sp scaling is applied again to the value read
        // from getTextSize.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    /**
     * 是否安装了支付宝
     * @param context
     * @return
     */
    public static boolean isAliPayInstalled(Context context) {
        // True when some installed activity can handle ACTION_VIEW for this custom-scheme URI; it
        // does not check for a particular package.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * 是否安装了指定包名的应用
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        // Returns true at the first package name equal to packageName. A null list or no match
        // falls through to the final check.
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String name = packageInfos.get(i).packageName;
                packageNames.add(name);
                if (name.equals(packageName)) {
                    return true;
                }
            }
        }
        // By this point no collected name has matched, so the result is false; a null packageName
        // also ends here as false.
        return packageNames.contains(packageName);
    }
}
