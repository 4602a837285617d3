package com.almeren.client.android;

import android.util.Log;

/**
 * Every log call of the agent goes through here, so its output can be changed in one place.
 */
class PlacedLog {

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void e(String tag, String message, Throwable t) {
		Log.e(tag, message, t);
	}
}
