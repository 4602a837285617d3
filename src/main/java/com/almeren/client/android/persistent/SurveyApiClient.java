package com.almeren.client.android.persistent;

import android.util.Base64;

import com.almeren.client.android.PlacedClient;
import com.almeren.client.android.persistent.base64.Base64Helper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GETs from the survey API with the user's credentials (HTTP basic) and query parameters.
 */
class SurveyApiClient {
	private static final String tag = "SurveyApiClient";

	private String authorization;
	private final StringBuilder parameters = new StringBuilder();

	/**
	 * Takes the token first but encodes the id first, as "userId:userToken".
	 */
	public void setCredentials(String userToken, String userId) {
		// NO_WRAP keeps any newline out of the header value.
		authorization = "Basic " + Base64Helper.encode((userId + ":" + userToken).getBytes(), Base64.NO_WRAP);
	}

	public void addParameter(String name, String value) {
		try {
			// Names and values are form-encoded, so "a b" becomes "a+b". A pair that fails to
			// encode is left out.
			parameters.append(parameters.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "utf-8"))
					.append('=').append(URLEncoder.encode(value, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			Logger.error(tag, "Unable to encode parameter ", name, e);
		}
	}

	/** The JSON the URL answers, or null when it could not be had. */
	public JSONObject getJson(String url) {
		String body = get(url);
		if (body != null) {
			try {
				return new JSONObject(body);
			} catch (JSONException e) {
				Logger.error(tag, "Invalid JSON from ", url, e);
			}
		}
		return null;
	}

	/** Whether the URL answered with success. */
	public boolean request(String url) {
		return get(url) != null;
	}

	private String get(String url) {
		HttpURLConnection connection = null;
		try {
			if (parameters.length() > 0) {
				// Parameters join any existing query with '&'. They are appended to the URL passed
				// in, so repeated calls do not stack them.
				url += (url.contains("?") ? "&" : "?") + parameters;
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (authorization != null) {
				connection.setRequestProperty("Authorization", authorization);
			}
			// Uses the agent's rule: only a 2xx answer gives a body.
			return PlacedClient.read(connection);
		} catch (IOException e) {
			Logger.error(tag, "Error calling ", url, e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
