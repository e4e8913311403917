package com.jalbenex.payment.model;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result code and message of a payment, and the bundle given back to the
 * caller: the result ("code", "message") and what is put into it.
 */
public final class PaymentResult {
	public String code;
	public String message;

	private final Bundle bundle = new Bundle();

	public PaymentResult(String code, String message) {
		set(code, message);
	}

	public void set(String code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * Takes the code and message of the server's error text:
	 * {"code":"...","message":"..."}.
	 */
	public void parseError(String errorText) {
		try {
			JSONObject error = new JSONObject(errorText);
			set(error.optString("code"), error.optString("message", errorText));
		} catch (JSONException e) {
			set("", errorText);
		}
	}

	/**
	 * An error that carries no server code gets the code of an unavailable
	 * service.
	 */
	public void mapErrorCode() {
		if (TextUtils.isEmpty(code)) {
			code = "A10004";
		}
	}

	/**
	 * Writes the current code and message on each call, so a set after an earlier call still
	 * shows.
	 */
	public Bundle getBundle() {
		bundle.putString("code", code);
		bundle.putString("message", message);
		return bundle;
	}
}
