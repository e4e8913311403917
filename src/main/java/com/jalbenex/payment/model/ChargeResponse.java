package com.jalbenex.payment.model;

import android.os.Bundle;

import java.util.Map;
import java.util.TreeMap;

/**
 * The answer of the confirmation (payments): the payment status, the amount
 * and the currency. Every field but the signature is signed.
 */
public final class ChargeResponse {
	private final Map<String, String> params = new TreeMap<>();
	private final String signature;

	public ChargeResponse(String body) {
		// Uses CarrierResponse's parsing: a malformed body gives empty params and a null
		// signature.
		signature = CarrierResponse.parse(body, params);
	}

	public Map<String, String> getParams() {
		return params;
	}

	public String getSignature() {
		return signature;
	}

	public String getPaymentStatus() {
		return params.get("paymentStatus");
	}

	public String getAmount() {
		return params.get("amount");
	}

	public String getCurrencyCode() {
		return params.get("currencyCode");
	}

	/**
	 * Absent fields are put as null values.
	 */
	public void putInto(Bundle bundle) {
		bundle.putString("paymentStatus", getPaymentStatus());
		bundle.putString("amount", getAmount());
		bundle.putString("currencyCode", getCurrencyCode());
	}
}
