package com.almeren.client.android.persistent.base64;

/**
 * Base64 for Android versions whose android.util.Base64 is missing, taking its flags
 * (NO_PADDING, NO_WRAP, URL_SAFE; by default lines of 76 characters, each ended by a newline).
 */
public class Base64Fallback {
	private static final int NO_PADDING = 1;
	private static final int NO_WRAP = 2;
	private static final int URL_SAFE = 8;

	public static String encode(byte[] input, int flags) {
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
				+ ((flags & URL_SAFE) != 0 ? "-_" : "+/");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < input.length; i += 3) {
			int left = Math.min(input.length - i, 3);
			// Packs up to three bytes into 24 bits. Bytes past the end count as zero.
			int n = (input[i] & 0xff) << 16 | (left > 1 ? (input[i + 1] & 0xff) << 8 : 0) | (left > 2 ? input[i + 2] & 0xff : 0);
			for (int j = 0; j < 4; j++) {
				// Bytes left give characters written: 1 byte gives 2 chars plus "==", 2 bytes give
				// 3 plus "=", 3 bytes give 4.
				if (j <= left) {
					sb.append(alphabet.charAt(n >> (18 - 6 * j) & 63));
				} else if ((flags & NO_PADDING) == 0) {
					sb.append('=');
				}
			}
			// 19 groups of 4 characters make a 76-character line. The last line also ends with a
			// newline.
			if ((flags & NO_WRAP) == 0 && ((i / 3 + 1) % 19 == 0 || i + 3 >= input.length)) {
				sb.append('\n');
			}
		}
		return sb.toString();
	}
}
