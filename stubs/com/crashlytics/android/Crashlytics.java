package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Crashlytics crash reporting SDK, which no reachable registry serves: there is
 * no reporting server here, so what the app reports is written to android.util.Log.
 */
public class Crashlytics {
	private static final String TAG = "Crashlytics";

	public static void start(Context context) {
		Log.i(TAG, "start " + context.getPackageName());
	}

	public static void log(String message) {
		Log.w(TAG, message);
	}

	public static void logException(Throwable throwable) {
		Log.e(TAG, throwable.toString(), throwable);
	}
}
