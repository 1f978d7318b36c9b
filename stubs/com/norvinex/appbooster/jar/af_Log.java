package com.norvinex.appbooster.jar;

import android.util.Log;

/**
 * Stand-in for the SDK maker's companion jar logger: writes to android.util.Log. Debug and
 * verbose lines, and the timing lines of p(), are written only while m_logDebugMessages is set;
 * info and error lines always are.
 */
public class af_Log {

	public static boolean m_logDebugMessages = false;

	public static void d(String tag, String msg) {
		if (m_logDebugMessages) {
			Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (m_logDebugMessages) {
			Log.d(tag, msg, tr);
		}
	}

	public static void v(String tag, String msg) {
		if (m_logDebugMessages) {
			Log.v(tag, msg);
		}
	}

	public static void p(String tag, String msg) {
		if (m_logDebugMessages) {
			Log.d(tag, "[timing] " + msg);
		}
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
