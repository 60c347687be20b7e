package com.talvifen.mPaaSDemo.launcher.nebula;

/**
 * 隐私监听类
 */

public class MyPrivacyListener {
}
