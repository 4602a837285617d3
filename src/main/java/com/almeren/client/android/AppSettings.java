package com.almeren.client.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * The agent's settings kept in the agent's preferences: the host app's id and the user the
 * AreaMetrics server registered for this device; and the settings the agent holds while it runs.
 */
public class AppSettings {

	/** The named points, as a JSON array of {"lb": label, "la": latitude, "ln": longitude}. */
	static String namedPointsJson;

	private final Context context;
	private final SharedPreferences prefs;

	private AppSettings(Context context, SharedPreferences prefs) {
		// Keeps the application context, so settings built from an activity do not hold that
		// activity after it ends.
		this.context = context.getApplicationContext();
		this.prefs = prefs;
	}

	/**
	 * Returns a new wrapper on every call. All state lives in the preferences, so every instance
	 * sees the same values.
	 */
	public static AppSettings getInstance(Context context, SharedPreferences prefs) {
		return new AppSettings(context, prefs);
	}

	public String getUserToken() {
		return prefs.getString("userToken", null);
	}

	public String getUserId() {
		return prefs.getString("userId", null);
	}

	void setUser(String userId, String userToken) {
		// Id and token go in one edit, so once it is applied a reader never sees an id without its
		// token.
		prefs.edit().putString("userId", userId).putString("userToken", userToken).apply();
	}

	String getAppId() {
		return prefs.getString("appId", null);
	}

	void setAppId(String appId) {
		prefs.edit().putString("appId", appId).apply();
	}

	String getDeviceIdentifier() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
