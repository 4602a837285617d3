package com.almeren.client.android.persistent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.almeren.client.android.PlacedClient;

/**
 * The AreaMetrics agent's entry points for the host app.
 */
public class PlacedAgent {

	/**
	 * Starts the agent for the host app. An opted-in user's device is registered and sampled; else
	 * the opt-in dialog is shown on the app's next activity, until the user has answered it.
	 */
	public static void registerApp(Context context, final String appId) {
		// The application context is what the agent keeps, so no activity is held past its life.
		final Context appContext = context.getApplicationContext();
		if (PlacedPrefs.isOptedIn(appContext)) {
			Logger.debug("PlacedAgent", "registering app ", appId);
			PlacedClient.register(appContext, PlacedPrefs.load(appContext), appId, SleepScheduler.getInstance(appContext));
		} else if (!PlacedPrefs.isDialogShown(appContext)) {
			// When called from an activity, the dialog is shown there at once.
			if (context instanceof Activity) {
				SurveyDialog.showDialog((Activity) context, appId, null);
				return;
			}
			// Otherwise the application context must be an Application. The dialog then waits for
			// the next activity that resumes.
			final Application application = (Application) appContext;
			application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityResumed(Activity activity) {
					// Unregistered first, so each call shows one dialog even as more activities
					// resume.
					application.unregisterActivityLifecycleCallbacks(this);
					SurveyDialog.showDialog(activity, appId, null);
				}

				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				}

				@Override
				public void onActivityStarted(Activity activity) {
				}

				@Override
				public void onActivityPaused(Activity activity) {
				}

				@Override
				public void onActivityStopped(Activity activity) {
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				}

				@Override
				public void onActivityDestroyed(Activity activity) {
				}
			});
		}
	}

	/** Asks the AreaMetrics server whether the user has an active survey; the callback gets the answer. */
	public static void checkSurvey(Activity activity, SurveyStatusCallback callback) {
		SurveyTasks.checkSurvey(activity, callback);
	}

	/** Deletes the user's survey at the survey partner. */
	public static void deleteSurvey(Context context) {
		SurveyTasks.deleteSurvey(context);
	}
}
