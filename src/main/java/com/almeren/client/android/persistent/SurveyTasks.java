/*
 * Runs two background jobs that use the stored user token and id: one asks the API whether the
 * user has an active survey, then stores the answer and reports it, and the other asks the survey
 * service to delete the survey, sending the credentials RSA-encrypted. Each public entry point
 * reads AppSettings and starts at most one task of its kind at a time through executeTask. On the
 * main thread, each task writes the survey flag through PlacedPrefs and then clears its static
 * slot so the next request can run.
 */
package com.almeren.client.android.persistent;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.almeren.client.android.AppSettings;
import com.almeren.client.android.persistent.base64.Base64Helper;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

class SurveyTasks {
	/**
	 * Tag for the delete path and encryptToken; the check path logs under fixed literal tags
	 * instead.
	 */
	private static final String tag = SurveyTasks.class.getSimpleName();

	/** Survey check task currently running, if any. */
	private static SurveyCheckTask surveyTask;

	/**
	 * Checks whether the user has an active survey.
	 */
	public static void checkSurvey(final Activity activity, final SurveyStatusCallback callback) {
		final AppSettings settings = AppSettings.getInstance(activity, PlacedPrefs.load(activity));

		// A new check starts only when no task is stored or the stored one has finished; a call
		// made while one is pending or running is dropped, and its callback is never invoked.
		if (surveyTask == null || surveyTask.getStatus() == AsyncTask.Status.FINISHED) {
			surveyTask = new SurveyCheckTask(activity, callback);
			executeTask(surveyTask, settings.getUserToken(), settings.getUserId());
		}
	}

	/**
	 * Check for survey task.
	 */
	private static class SurveyCheckTask extends AsyncTask<String, String, Boolean> {
		/**
		 * Used to reach the connectivity service and, in deliverResult, as a non-null condition
		 * for firing the callback.
		 */
		private Activity activity;
		private Context appContext;
		private SurveyStatusCallback callback;

		public SurveyCheckTask(Activity _activity, SurveyStatusCallback _callback) {
			this.activity = _activity;
			this.appContext = _activity.getApplicationContext();
			this.callback = _callback;
		}

		/**
		 * Expects exactly the token and id; with any other count, or with no connected network, it
		 * returns false without making a request.
		 */
		protected Boolean runCheck(String... creds) {
			Logger.verbose("SurveyTask", "running in background");
			if (creds.length != 2) {
				Logger.warn("PlacedAgent", "No/Invalid user creds for SurveyTask");
				return false;
			}

			final ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

			if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
				return false;
			}

			// create client
			final SurveyApiClient apiClient = new SurveyApiClient();
			apiClient.setCredentials(creds[0], creds[1]);
			apiClient.addParameter("version", "1");
			// The base URL comes from the areametrics.server system property when it is set,
			// otherwise from the built-in default.
			final JSONObject info = apiClient.getJson(System.getProperty("areametrics.server", "https://api.acmemetrics.example/api/v2/") + "user/me/info");

			if (info != null) {
				// The check time is recorded only when a JSON response arrived, even if it lacks
				// the survey flag.
				PlacedPrefs.updateLastCheck(appContext);
				try {
					// has() makes an absent key yield false; a value getBoolean cannot read throws
					// and falls through to the final false.
					return info.has("hasActiveSurvey") && info.getBoolean("hasActiveSurvey");
				} catch (JSONException e) {
					Logger.error("PlacedAgent", "Error getting json info", e);
				}
			}

			return false;
		}

		/**
		 * Runs on the main thread via onPostExecute. The result is stored even when no callback
		 * was given, and clearing surveyTask lets the next checkSurvey start a fresh task.
		 */
		protected void deliverResult(Boolean result) {
			PlacedPrefs.setSurveyActive(appContext, result);
			if (result != null && activity != null && callback != null) {
				callback.onSurveyStatusUpdate(result);
			}
			surveyTask = null;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return runCheck(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			deliverResult(result);
		}
	}

	/** Delete survey task currently running, if any. */
	private static DeleteSurveyTask deleteTask;

	/**
	 * Same single-task rule as checkSurvey, but takes any Context and reports nothing back.
	 */
	public static void deleteSurvey(final Context context) {
		final AppSettings settings = AppSettings.getInstance(context, PlacedPrefs.load(context));

		if (deleteTask == null || deleteTask.getStatus() == AsyncTask.Status.FINISHED) {
			deleteTask = new DeleteSurveyTask(context);
			executeTask(deleteTask, settings.getUserToken(), settings.getUserId());
		}
	}

	private static class DeleteSurveyTask extends AsyncTask<String, String, Boolean> {
		private Context appContext;

		public DeleteSurveyTask(Context _context) {
			this.appContext = _context.getApplicationContext();
		}

		protected Boolean runDelete(String... creds) {
			Logger.verbose("SurveyTask", "running in background");
			if (creds.length != 2) {
				Logger.warn("PlacedAgent", "No/Invalid user creds for SurveyTask");
				return false;
			}

			// Uses the application context, since this task holds no Activity.
			final ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

			if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
				return false;
			}

			// create client
			final SurveyApiClient apiClient = new SurveyApiClient();

			// make call
			String url = null;
			// If encryption fails, token is null, url stays null and no request is made.
			String token = encryptToken(creds[0], creds[1]);
			if (token != null) {
				try {
					// The base comes from the areametrics.survey.server system property when set;
					// URL-encoding keeps any reserved characters in the token, such as those
					// Base64 text may contain, intact in the query string.
					url = System.getProperty("areametrics.survey.server", "https://www.survey-partner.example/") + "delete_survey?token=" + URLEncoder.encode(token, "utf-8");
				} catch (UnsupportedEncodingException e) {
					Logger.error(tag, "Unable to encode token", e);
				}
			}
			if (url != null) {
				return apiClient.request(url);
			} else {
				return false;
			}
		}

		/**
		 * Marks the survey inactive locally whatever the outcome, including when no request was
		 * made, then frees the slot for the next deleteSurvey.
		 */
		protected void deliverResult(Boolean result) {
			PlacedPrefs.setSurveyActive(appContext, false);
			deleteTask = null;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return runDelete(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			deliverResult(result);
		}
	}

	/**
	 * Passes token then id as the two task parameters. From Honeycomb on, the thread pool executor
	 * lets these tasks run alongside other AsyncTasks instead of queuing on the default serial
	 * executor.
	 */
	private static void executeTask(AsyncTask<String, String, Boolean> task, String token, String id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, token, id);
		} else {
			task.execute(token, id);
		}
	}

	/**
	 * Builds an RSA public key from the embedded hex modulus and exponent 65537, encrypts
	 * "token:id" with PKCS#1 v1.5 padding through the BC provider, and Base64-encodes the
	 * ciphertext. Any exception is logged and the method returns null.
	 */
	public static String encryptToken(String userToken, String userId) {
		String modulus = "A42E869F010C18A7C9E4759290A44ECDDA51CD9245A772EF7DE57F197D010DC5AAEBF0FF4EEBDBCBA73C21C446B1A247199FB994A19B04B5BF64D5B4CEE14034381C96488E5EB7F020F0EA15D3165A0BF664F326B213FD80E05AC1805D7EFBD8386743E4E35C44CF731C64E8F97E738811C85DF6744B90864CED3C765F24139481FCA1892064227BEC6156A0CB33D5F4095EBBEE00B85C72839A4800D459956CEE27E53C01AA1FACA58842961FB286DE5CFABE1649C6EAE3CC4BB948E74B990E81E3F495B0094B2034EDE8220B507DFA1E6295273D4886CD00CE99E0F8E0DF85369FECE17FED6CABD87A29525B35754CD6304B2711966326663B754B642B9D05";
		BigInteger keyModulus = new BigInteger(modulus, 16);

		String publicExponentInHex = "010001";
		BigInteger keyPublicExponent = new BigInteger(publicExponentInHex, 16);
		byte[] encryptedUserToken = null;
		// String concatenation turns a null token or id into the text "null" rather than failing.
		String userTokenToBeEncrypted = userToken + ":" + userId;
		String encodedEncryptedUserToken = null;
		try {
			RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(keyModulus, keyPublicExponent);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
			RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);
			Cipher c = Cipher.getInstance("RSA/None/PKCS1Padding", "BC");
			c.init(Cipher.ENCRYPT_MODE, pubKey);
			// getBytes() uses the platform default charset, which is UTF-8 on Android.
			encryptedUserToken = c.doFinal(userTokenToBeEncrypted.getBytes());
			encodedEncryptedUserToken = Base64Helper.encode(encryptedUserToken, Base64.DEFAULT);
		} catch (Exception e) {
			Logger.error(tag, "Error encoding user token", e);
		}
		return encodedEncryptedUserToken;
	}
}
