package com.almeren.client.android;

/**
 * Told when the agent has done its work and may sleep until the next wake-up.
 */
public interface SleepListener {

	/** Sleep the usual interval. */
	void sleep();

	/** Sleep the given shorter interval, in milliseconds (0: the usual one). */
	void sleep(long expeditiousSleep);
}
