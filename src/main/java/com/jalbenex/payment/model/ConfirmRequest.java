/*
 * Builds the status query for one transaction from the order id of the carrier answer and a
 * separately given transaction id; both fields are signed. putInto hands only the transaction id
 * back to a Bundle.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;

import java.util.Map;
import java.util.TreeMap;

/**
 * The confirmation request (payments): asks the status of a transaction.
 */
public final class ConfirmRequest {
	private static final String[] SIGN_KEYS = { "orderId", "transactionId" };

	private final Map<String, String> params = new TreeMap<>();

	/**
	 * The transaction id is a parameter and is not read from response.getTransactionId().
	 */
	public ConfirmRequest(CarrierResponse response, String transactionId) {
		params.put("orderId", response.getOrderId());
		params.put("transactionId", transactionId);
	}

	public Map<String, String> getParams() {
		return params;
	}

	public String[] getSignKeys() {
		return SIGN_KEYS;
	}

	public void putInto(Bundle bundle) {
		bundle.putString("transactionId", params.get("transactionId"));
	}
}
