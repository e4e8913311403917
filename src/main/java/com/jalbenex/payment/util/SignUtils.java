package com.jalbenex.payment.util;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs requests and checks answers. The signature is the MD5 (hex) of the
 * signed values, in the order of their keys, followed by the secret key.
 */
public final class SignUtils {

	/**
	 * @return params as a form query, with the signature of signKeys' values
	 *         added as "signature".
	 */
	public static String buildSignedQuery(Map<String, String> params,
			String[] signKeys, String secretKey) {
		Map<String, String> signed = new TreeMap<>();
		for (String key : signKeys) {
			// A sign key absent from params signs as the text "null".
			signed.put(key, params.get(key));
		}
		StringBuilder query = new StringBuilder();
		// Every param is sent, signed or not, and the signature is appended last.
		for (Map.Entry<String, String> param : params.entrySet()) {
			query.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8))
					.append('=')
					.append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8))
					.append('&');
		}
		return query.append("signature=").append(sign(signed, secretKey)).toString();
	}

	/**
	 * @return whether signature signs all of params.
	 */
	public static boolean verifySignature(Map<String, String> params,
			String secretKey, String signature) {
		// Hex case is ignored, and a null signature gives false.
		return sign(params, secretKey).equalsIgnoreCase(signature);
	}

	private static String sign(Map<String, String> params, String secretKey) {
		StringBuilder text = new StringBuilder();
		// Only the values are hashed, in key order, with no separator. E.g. {amount=5.00,
		// version=1.0} with key "k" hashes "5.001.0k".
		for (String value : new TreeMap<>(params).values()) {
			text.append(value);
		}
		text.append(secretKey);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					text.toString().getBytes(StandardCharsets.UTF_8));
			// Zero-padded to 32 hex digits, so leading zero bytes are kept.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
