package com.almeren.client.android.persistent;

/**
 * Told whether the user has an active survey.
 */
public interface SurveyStatusCallback {

	/**
	 * True when the server reports an active survey for the user.
	 */
	void onSurveyStatusUpdate(boolean hasActiveSurvey);
}
