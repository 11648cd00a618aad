package com.cyrira.util;

import android.util.Base64;

/**
 * Encodes a statistics report for its URL: Base64 of the bytes, with no cipher, so the statistics
 * server reads them back.
 */
public class Crypto {
	public String encryptAsBase64(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
