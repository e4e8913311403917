/*
 * Builds the fields every request shares: the protocol version and the current Unix time in whole
 * seconds.
 */
package com.jalbenex.payment.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields every request carries.
 */
public final class RequestParams {
	private static final String VERSION = "1.0";

	public static JSONObject buildParams() {
		Map<String, String> params = new HashMap<>();
		params.put("version", VERSION);
		// Integer division truncates milliseconds, e.g. 12345678 ms gives "12345".
		params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		return new JSONObject(params);
	}
}
