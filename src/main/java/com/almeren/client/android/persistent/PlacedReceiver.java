package com.almeren.client.android.persistent;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.almeren.client.android.PlacedClient;

/**
 * ACTION_SLEEP schedules the next wake-up (after the "es" extra's milliseconds when given);
 * the wake-up's alarm comes back here as ACTION_WAKE and runs the agent's collection and sync.
 */
public class PlacedReceiver extends BroadcastReceiver {
	static final String ACTION_SLEEP = "com.almeren.client.android.persistent.ACTION_SLEEP";
	static final String ACTION_WAKE = "com.almeren.client.android.persistent.ACTION_WAKE";
	/** The usual sleep between wake-ups, in milliseconds. */
	static final long SLEEP = 30 * 60 * 1000;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_SLEEP.equals(intent.getAction())) {
			// A missing extra means the usual 30 minutes, 30 * 60 * 1000 = 1800000 ms.
			long sleep = intent.getLongExtra("es", SLEEP);
			Intent wake = new Intent(context, PlacedReceiver.class).setAction(ACTION_WAKE);
			// The same request code and action give the same PendingIntent, so each schedule
			// replaces the earlier alarm instead of adding one.
			PendingIntent operation = PendingIntent.getBroadcast(context, 0, wake, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Elapsed time keeps counting through deep sleep and ignores clock changes. The WAKEUP
			// type wakes the device to deliver the alarm.
			alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + sleep, operation);
			Logger.debug("PlacedAgent", "sleeping ms: ", sleep);
		} else if (ACTION_WAKE.equals(intent.getAction())) {
			Context appContext = context.getApplicationContext();
			PlacedClient.wake(appContext, PlacedPrefs.load(appContext), SleepScheduler.getInstance(appContext));
		}
	}
}
