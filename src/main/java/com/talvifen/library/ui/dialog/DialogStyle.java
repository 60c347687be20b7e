/*
 * Styles that CommonAlertDialogFragment switches on to pick its visible sections.
 */
package com.talvifen.library.ui.dialog;

/**
 * 对话框样式。
 */

public enum DialogStyle {
    ALERT,
    PROGRESS,
    PROGRESS_BAR,
    SELECT,
    LIST,
    CUSTOM,
    CUSTOM_EMPTY
}
