/*
 * Serves sleep requests from a lazily created singleton that holds the application context: each
 * request builds a PlacedReceiver.ACTION_SLEEP intent and hands it straight to a new
 * PlacedReceiver's onReceive on the calling thread, with no broadcast.
 */
package com.almeren.client.android.persistent;

import android.content.Context;
import android.content.Intent;

import com.almeren.client.android.SleepListener;

class SleepScheduler implements SleepListener {

	private static SleepScheduler instance;
	private Context context;

	private SleepScheduler(Context context) {
		this.context = context;
	}

	public static SleepScheduler getInstance(Context context) {
		if (instance == null) {
			instance = new SleepScheduler(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void sleep(long expeditiousSleep) {
		Intent alarm = new Intent(PlacedReceiver.ACTION_SLEEP);
		// Only a positive duration is attached as "es", so sleep(), which passes 0, sends the
		// intent with no extra.
		if (expeditiousSleep > 0) {
			alarm.putExtra("es", expeditiousSleep);
		}
		new PlacedReceiver().onReceive(context, alarm);
	}

	@Override
	public void sleep() {
		sleep(0);
	}
}
