package com.jalbenex.payment.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The answer of payments/carrierbilling: the SMS to send, the order id and the
 * transaction id. Every field but the signature is signed.
 */
public final class CarrierResponse {
	private final Map<String, String> params = new TreeMap<>();
	private final String signature;

	public CarrierResponse(String body) {
		signature = parse(body, params);
	}

	/**
	 * Reads the JSON body's fields into params; returns the signature.
	 */
	static String parse(String body, Map<String, String> params) {
		// A body that is not a JSON object yields no fields and a null signature.
		try {
			JSONObject obj = new JSONObject(body);
			for (Iterator<String> keys = obj.keys(); keys.hasNext();) {
				String key = keys.next();
				params.put(key, obj.getString(key));
			}
		} catch (JSONException e) {
			// Drops the fields read before the error, so a half-parsed body never counts.
			params.clear();
		}
		// Taking the signature out leaves exactly the signed fields in params.
		return params.remove("signature");
	}

	public Map<String, String> getParams() {
		return params;
	}

	public String getSignature() {
		return signature;
	}

	public String getSmsNumber() {
		return params.get("smsNumber");
	}

	public String getSmsContent() {
		return params.get("smsContent");
	}

	public String getOrderId() {
		return params.get("orderId");
	}

	public String getTransactionId() {
		return params.get("transactionId");
	}
}
