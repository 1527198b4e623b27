package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * Stand-in for UMeng's MobclickAgent. Maven Central serves com.umeng.analytics:analytics only as
 * 6.0.1 to 6.1.4, and none of them has onError(Context), which UMengFunction calls. It does the
 * agent's own part on this device and keeps it in the log under one tag: a session from onResume to
 * onPause with its length, and error reporting turned on by onError. UMeng's server is not rebuilt.
 */
public class MobclickAgent {
	static final String TAG = "MobclickAgent";
	private static long sessionStart;
	private static boolean errorReporting;

	public static void setDebugMode(boolean debug) {
		Log.i(TAG, "debug mode: " + debug);
	}

	public static void onResume(Context context) {
		sessionStart = SystemClock.elapsedRealtime();
		Log.i(TAG, "session start: " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "session end: " + context.getClass().getName() + ", "
				+ (SystemClock.elapsedRealtime() - sessionStart) + " ms");
	}

	/** Records each uncaught exception, then hands it on to the handler that was there before. */
	public static void onError(Context context) {
		if (errorReporting) {
			return;
		}
		errorReporting = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable error) {
				Log.e(TAG, "error: " + Log.getStackTraceString(error));
				if (previous != null) {
					previous.uncaughtException(thread, error);
				}
			}
		});
		Log.i(TAG, "error reporting on: " + context.getClass().getName());
	}
}
