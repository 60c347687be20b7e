/*
 * Wraps android.util.Log in static methods that write only while the public isDebug flag is true,
 * so clearing it anywhere silences every call routed here. Single-argument methods log under the
 * fixed TAG, Class overloads use the class's full name as tag, and String overloads pass the given
 * tag through.
 */
package com.talvifen.library.util;

public class Log {
	private static final String TAG = "PropertyNotice";
	/**
	 * Read on every call, so changing it at runtime takes effect at once; it starts true.
	 */
	public static boolean isDebug = true;

	public static void d(String msg) {
		if (isDebug) {
			android.util.Log.d(TAG, msg);
		}
	}

	public static void e(String msg) {
		if (isDebug) {
			android.util.Log.e(TAG, msg);
		}
	}

	public static void i(String msg) {
		if (isDebug) {
			android.util.Log.i(TAG, msg);
		}
	}

	public static void v(String msg) {
		if (isDebug) {
			android.util.Log.v(TAG, msg);
		}
	}

	public static void w(String msg) {
		if (isDebug) {
			android.util.Log.w(TAG, msg);
		}
	}

	public static void d(Class<?> cls, String msg) {
		if (isDebug) {
			android.util.Log.i(cls.getName(), msg);
		}
	}

	public static void e(Class<?> cls, String msg) {
		if (isDebug) {
			android.util.Log.i(cls.getName(), msg);
		}
	}

	public static void i(Class<?> cls, String msg) {
		if (isDebug) {
			android.util.Log.i(cls.getName(), msg);
		}
	}

	public static void v(Class<?> cls, String msg) {
		if (isDebug) {
			android.util.Log.i(cls.getName(), msg);
		}
	}

	public static void w(Class<?> cls, String msg) {
		if (isDebug) {
			android.util.Log.w(cls.getName(), msg);
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (isDebug) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (isDebug) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (isDebug) {
			android.util.Log.w(tag, msg);
		}
	}

}
