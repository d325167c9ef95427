/*
 * Builds request signatures: parameters are ordered by key, joined as key-value text and hashed
 * with MD5. That hash is hashed again with the optional access token and a fixed suffix.
 */
package com.midezo.epimapp.data;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

public class SignUtils {
	public static String md5(String string) {
		byte[] hash;
		try {
			MessageDigest md = MessageDigest.getInstance("md5");
			md.update(string.getBytes("utf-8"));
			hash = md.digest();
			StringBuffer buf = new StringBuffer();
			for (byte b : hash) {
				// Each digest byte becomes two lowercase hex digits, high nibble first, and
				// masking with 0xF drops sign extension, so 16 bytes give 32 characters. On
				// failure the method returns an empty string.
				buf.append(Character.forDigit((b >> 4) & 0xF, 16));
				buf.append(Character.forDigit((b & 0xF), 16));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String sign(Map<String, Object> params, String accessToken) {
		String keys = "";
		for (String key : params.keySet()) {
			if (keys.equals("")) {
				keys += key;
			} else {
				keys += " ." + key;
			}
		}
		String keysList[] = keys.split(" .");
		Arrays.sort(keysList);
		String orderUrl = "";
		for (int i = 0; i < keysList.length; i++) {
			// Example: {b=2, a=1} yields a1b2. An empty map splits into one empty key whose
			// missing value makes the text null, and the check below turns that case into an empty
			// hash.
			orderUrl += keysList[i] + params.get(keysList[i]);
		}
		String paramsMd5 = md5(orderUrl);

		String signature;
		if (orderUrl == null || orderUrl.equals("")
				|| orderUrl.equals("null")) {
			orderUrl = "";
			paramsMd5 = "";
		}
		if (accessToken == null) {
			signature = md5(paramsMd5 + "123");
		} else {
			signature = md5(md5(paramsMd5 + accessToken) + "123");
		}
		return signature;
	}
}
