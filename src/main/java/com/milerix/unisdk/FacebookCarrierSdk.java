package com.milerix.unisdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalbenex.payment.PaymentListener;
import com.jalbenex.payment.carrier.CarrierBillingPayment;
import com.jalbenex.payment.carrier.PaymentListenerProxy;
import com.jalbenex.payment.model.PaymentConfig;
import com.milerix.FinaleOfThrone.CrazyPanda;
import com.milerix.FinaleOfThrone.JNI;
import com.milerix.FinaleOfThrone.UniSdk;

import java.util.Locale;

/**
 * The channel SDK of this build: login is the Facebook login that CrazyPanda carries, and
 * payments go through carrier billing. Both answer the engine through its UniSdk callbacks.
 */
public class FacebookCarrierSdk extends UniSdk {
	private static final String PAYMENT_APP_ID = "YOUR_PAYMENT_APP_ID";
	private static final String PAYMENT_SECRET_KEY = "YOUR_PAYMENT_SECRET_KEY";

	@Override
	protected void setActivityImpl(Activity activity) {
	}

	@Override
	public void init() {
		// Nothing needs setting up, so the engine hears at once that init succeeded.
		JNI.nativeUniSdkInitCallBack(true);
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void destroySdk() {
	}

	/**
	 * CrazyPanda's request callback hands the token to the engine and reports the login.
	 */
	@Override
	public void login() {
		CrazyPanda.bButtonLogin = true;
		((CrazyPanda) getActivity()).onLoadFacebook();
	}

	@Override
	public void pay(int m, String itemName, String extra, boolean bLock) {
		startPayment(m, itemName, extra);
	}

	@Override
	public void payMulti(int index, float m, String itemName, String extra, boolean bLock, int payType) {
		startPayment(m, itemName, extra);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Starts a carrier billing payment for the amount and the order; the engine hears whether it
	 * was paid.
	 */
	private void startPayment(float amount, String itemName, String orderId) {
		Bundle bundle = new Bundle();
		// Locale.US keeps a dot as the decimal point whatever the device locale, e.g. 5 gives
		// "5.00".
		bundle.putString("amount", String.format(Locale.US, "%.2f", amount));
		bundle.putString("itemName", itemName);
		bundle.putString("orderId", orderId);
		PaymentListenerProxy listener = new PaymentListenerProxy();
		listener.init(getActivity(), new PaymentListener() {
			@Override
			public void onBack(int paymentStage, Bundle extras) {
				// The engine gets only a flag: "A10000" reports paid, and any other code reports
				// not paid.
				JNI.nativeUniSdkPayCallBack("A10000".equals(extras.getString("code")));
			}
		});
		// Constructing the payment starts it.
		new CarrierBillingPayment(getActivity(), new PaymentConfig(PAYMENT_APP_ID, PAYMENT_SECRET_KEY),
				bundle, listener);
	}
}
