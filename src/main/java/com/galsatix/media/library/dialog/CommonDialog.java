/*
 * Publishes the shared widget AlertDialogBuilder under this package's name. The nested builder
 * only passes its context on.
 */
package com.galsatix.media.library.dialog;

/**
 * 提示框，见 widget.dialog.AlertDialogBuilder。
 */
public class CommonDialog {
    public static class AlertDialogBuilder extends com.galsatix.media.library.widget.dialog.AlertDialogBuilder {
        public AlertDialogBuilder(android.content.Context context) {
            super(context);
        }
    }
}
