/*
 * Collects the fields of the carrier billing charge request in a key-sorted map. The common JSON
 * fields go in first, then the app id and the order values from the Bundle; the device info and
 * the serial number are set afterwards. SIGN_KEYS selects which of these fields are signed.
 * putInto copies the order values back under the caller's names, so referenceId returns as orderId
 * and description as itemName.
 */
package com.jalbenex.payment.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.jalbenex.payment.carrier.BasePayment;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The charge request sent to payments/carrierbilling. The serial number is the
 * phone number the user types.
 */
public final class CarrierRequest {
	/**
	 * timestamp and version are never set by this class; they must arrive in the common JSON,
	 * otherwise their signed values are null.
	 */
	private static final String[] SIGN_KEYS = { "amount", "applicationCode",
			"referenceId", "serialNumber", "timestamp", "version" };

	/**
	 * Being a TreeMap keeps keys sorted, so a query built from it lists fields in key order.
	 */
	private final Map<String, String> params = new TreeMap<>();

	public CarrierRequest(PaymentConfig config, Bundle bundle, JSONObject common) {
		for (Iterator<String> keys = common.keys(); keys.hasNext();) {
			String key = keys.next();
			// Every common value is flattened to a string. The puts below run later, so they
			// override any common field with the same key.
			params.put(key, common.optString(key));
		}
		params.put("applicationCode", config.appId);
		params.put("referenceId", bundle.getString("orderId"));
		params.put("amount", bundle.getString("amount"));
		params.put("description", bundle.getString("itemName"));
	}

	public void setDeviceInfo(String deviceInfo) {
		params.put("deviceInfo", deviceInfo);
	}

	public void setSerialNumber(String serialNumber) {
		params.put("serialNumber", serialNumber);
	}

	public String getItemName() {
		return params.get("description");
	}

	public String getAmount() {
		return params.get("amount");
	}

	public Map<String, String> getParams() {
		return params;
	}

	public String[] getSignKeys() {
		return SIGN_KEYS;
	}

	public void putInto(Bundle bundle) {
		bundle.putString("orderId", params.get("referenceId"));
		bundle.putString("amount", getAmount());
		bundle.putString("itemName", getItemName());
	}

	/**
	 * In the sandbox no SMS is sent; the confirmation follows after a delay.
	 */
	public boolean isSimulated() {
		return BasePayment.isSandbox();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which counts as
		// unavailable.
		return info != null && info.isConnected();
	}
}
