package com.actions.ipush2.library.tools;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

	/**
	 * Hex MD5 of a path or URL; it names the thumbnail files and keys the thumbnail caches.
	 */
	public static String getMD5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Shows a toast from any thread through ShowToastHandler on the main looper.
	 */
	public static void showToast(String text) {
		if (!Common.stringIsEmpty(text)) {
			ShowToastHandler.getInstance(Looper.getMainLooper()).obtainMessage(0, text).sendToTarget();
		}
	}
}
