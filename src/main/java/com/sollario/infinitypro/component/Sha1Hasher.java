package com.sollario.infinitypro.component;

import com.sollario.readersdk.components.Hasher;

import java.security.MessageDigest;

/**
 * A Hasher giving the SHA-1 of the input as lower-case hex, where the reader's own uses MD5.
 */
public class Sha1Hasher extends Hasher {
	@Override
	public String hash(String data) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] bytes = digest.digest(data.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				// The mask turns each byte into 0 to 255 so it prints as two hex digits; 20 digest
				// bytes give 40 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Null when hashing fails, null data included.
		return null;
	}
}
