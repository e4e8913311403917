package com.jalbenex.payment.carrier;

import com.android.network.NetworkResult;

/**
 * What a payment does when its dialogs and requests report back.
 */
public interface PaymentActions {
	void onStart();

	void submitPayment();

	void finishPayment();

	/**
	 * Gets every NetworkTask result on the main thread, failures included.
	 */
	boolean handleResponse(NetworkResult resultMessage);

	void onPause();

	void onDestroy();

	void onSuccess();

	void onPinSubmitted(String serialNumber, String pin);

	void onCancel();
}
