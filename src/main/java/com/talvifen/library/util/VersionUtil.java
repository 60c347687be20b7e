/*
 * Reads the app's own package name and versionName through its Context.
 */
package com.talvifen.library.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

	/**
	 * versionName of the installed package; "" when it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			// The package is looked up with flags 0; when it cannot be found,
			// NameNotFoundException is thrown and an empty string is returned.
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return StringUtil.getDefaultString(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
}
