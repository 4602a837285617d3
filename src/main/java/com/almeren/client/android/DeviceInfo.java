package com.almeren.client.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device and host app a sync comes from.
 */
class DeviceInfo {

	private final String appId;
	private final String appPackage;
	/**
	 * Not final, because it stays null when the package lookup fails. org.json's put drops a key
	 * whose value is null, so toJson then leaves it out.
	 */
	private String appVersion;
	private String carrier;

	public DeviceInfo(Context context, String appId) {
		this.appId = appId;
		this.appPackage = context.getPackageName();
		try {
			this.appVersion = context.getPackageManager().getPackageInfo(appPackage, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			PlacedLog.e("PlacedAgent", "Host app not found", e);
		}
		// getSystemService may return null here. The carrier then stays null and is left out of
		// the JSON.
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null) {
			this.carrier = telephony.getNetworkOperatorName();
		}
	}

	/**
	 * Built fresh on each call, so sdk, locale and time zone are read as they are at the time of
	 * the sync.
	 */
	public JSONObject toJson() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("appId", appId);
			jObj.put("appPackage", appPackage);
			jObj.put("appVersion", appVersion);
			jObj.put("manufacturer", Build.MANUFACTURER);
			jObj.put("model", Build.MODEL);
			jObj.put("os", "android");
			jObj.put("osVersion", Build.VERSION.RELEASE);
			jObj.put("sdk", Build.VERSION.SDK_INT);
			jObj.put("carrier", carrier);
			jObj.put("locale", Locale.getDefault().toString());
			jObj.put("timezone", TimeZone.getDefault().getID());
		} catch (JSONException e) {
			PlacedLog.e("PlacedAgent", "Failed to create JSON String for Device", e);
		}
		return jObj;
	}
}
