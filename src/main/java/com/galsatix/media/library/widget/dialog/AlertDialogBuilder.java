/*
 * Subclass of the platform AlertDialog.Builder that only passes the context through and adds no
 * behaviour.
 */
package com.galsatix.media.library.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 对讲界面的提示框（挂断确认、悬浮窗权限）。dialog.CustomDialog 与 dialog.CommonDialog 的
 * AlertDialogBuilder 是同一个构建器。
 */
public class AlertDialogBuilder extends AlertDialog.Builder {
    public AlertDialogBuilder(Context context) {
        super(context);
    }
}
