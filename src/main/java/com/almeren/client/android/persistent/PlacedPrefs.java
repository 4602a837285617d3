package com.almeren.client.android.persistent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The agent's preferences: whether the opt-in dialog was shown and answered, the user's choice,
 * and the last survey check.
 */
class PlacedPrefs {

	public static SharedPreferences load(Context context) {
		// All readers and writers use this one private file, so the user values AppSettings keeps
		// sit beside the opt-in flags.
		return context.getApplicationContext().getSharedPreferences("com.almeren.client.android.prefs", Context.MODE_PRIVATE);
	}

	public static boolean isDialogShown(Context context) {
		return load(context).getBoolean("dialogShown", false);
	}

	public static void setDialogShown(Context context, boolean shown) {
		// apply writes to disk in the background. A read in this process right after it already
		// sees the new value.
		load(context).edit().putBoolean("dialogShown", shown).apply();
	}

	public static boolean isOptedIn(Context context) {
		return load(context).getBoolean("optedIn", false);
	}

	public static void setOptedIn(Context context, boolean optedIn) {
		load(context).edit().putBoolean("optedIn", optedIn).apply();
	}

	public static void updateLastCheck(Context context) {
		load(context).edit().putLong("lastCheck", System.currentTimeMillis()).apply();
	}

	public static void setSurveyActive(Context context, boolean active) {
		load(context).edit().putBoolean("surveyActive", active).apply();
	}
}
