/*
 * Encodes bytes to a Base64 string, using the platform encoder on API levels above ECLAIR_MR1 and
 * Base64Fallback on older ones.
 */
package com.almeren.client.android.persistent.base64;

import android.os.Build;
import android.util.Base64;

public class Base64Helper {

	public static String encode(byte[] input, int flags) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			return Base64.encodeToString(input, flags);
		} else {
			return Base64Fallback.encode(input, flags);
		}
	}
}
