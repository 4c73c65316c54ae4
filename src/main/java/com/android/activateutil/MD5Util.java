/*
 * Makes and checks stored activation strings. getEncryptedPwd draws a fresh 12-byte salt, so the
 * same text gives a different 56-character hex string each time. validPassword splits a stored
 * string back into salt and digest, recomputes the digest with that salt, and compares the two.
 */
package com.android.activateutil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Salted MD5 of the activation text: hex of a random salt followed by MD5(salt + text).
 */
public class MD5Util {

	private static final int SALT_LENGTH = 12;

	public static String getEncryptedPwd(String password) throws NoSuchAlgorithmException {
		byte[] salt = new byte[SALT_LENGTH];
		new SecureRandom().nextBytes(salt);
		return toHex(salt) + toHex(digest(salt, password));
	}

	public static boolean validPassword(String password, String passwordInDb)
			throws NoSuchAlgorithmException {
		String stored = passwordInDb.trim();
		// 24 hex digits of salt plus 32 for the 16-byte MD5 make 56; any other length, or
		// uppercase hex, returns false before parsing.
		if (stored.length() != 2 * (SALT_LENGTH + 16) || !stored.matches("[0-9a-f]+")) {
			return false;
		}
		byte[] bytes = new byte[stored.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(stored.substring(2 * i, 2 * i + 2), 16);
		}
		byte[] salt = Arrays.copyOfRange(bytes, 0, SALT_LENGTH);
		// The last 16 bytes after the salt are the stored digest that the fresh one must match.
		return MessageDigest.isEqual(digest(salt, password),
				Arrays.copyOfRange(bytes, SALT_LENGTH, bytes.length));
	}

	private static byte[] digest(byte[] salt, String password) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(salt);
		md.update(password.getBytes(StandardCharsets.UTF_8));
		return md.digest();
	}

	private static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
