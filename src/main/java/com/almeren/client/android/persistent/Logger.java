/*
 * Wraps android.util.Log in static calls that join message parts into one string and swallow any
 * RuntimeException from the log call, so logging never fails its caller.
 */
package com.almeren.client.android.persistent;

import android.util.Log;

class Logger {
	/**
	 * Appends each part's string form with no separator, so a null part becomes "null" and no
	 * parts give an empty message.
	 */
	private static String join(Object... args) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < args.length; i++) {
			sb.append(args[i]);
		}

		return sb.toString();
	}

	public static void debug(String tag, Object arg1) {
		debug(tag, new Object[] { arg1 });
	}

	public static void debug(String tag, Object arg1, Object arg2) {
		debug(tag, new Object[] { arg1, arg2 });
	}

	public static void error(String tag, Object arg1, Object arg2, Throwable t) {
		error(tag, t, new Object[] { arg1, arg2 });
	}

	public static void error(String tag, Object arg, Throwable t) {
		error(tag, t, new Object[] { arg });
	}

	public static void warn(String tag, String message) {
		try {
			Log.w(tag, join(message));
		} catch (RuntimeException e) {
		}
	}

	private static void error(String tag, Throwable t, Object... messages) {
		try {
			Log.e(tag, join(messages), t);
		} catch (RuntimeException e) {
		}
	}

	private static void debug(String tag, Object... messages) {
		try {
			Log.d(tag, join(messages));
		} catch (RuntimeException e) {
		}
	}

	public static void verbose(String tag, String message) {
		try {
			Log.v(tag, join(message));
		} catch (RuntimeException e) {
		}
	}

	/**
	 * Resolves to error(tag, arg, t) with a null Throwable, so the message is logged at error
	 * level with no stack trace.
	 */
	public static void log(String tag, String message) {
		error(tag, message, null);
	}
}
