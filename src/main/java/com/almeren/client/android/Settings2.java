package com.almeren.client.android;

/**
 * Settings the agent holds while it runs.
 */
class Settings2 {

	/** The named points, as a JSON array of {"lb": label, "la": latitude, "ln": longitude}. */
	static String namedPointsJson;
}
