/*
 * Calls the UniSdk entry points as the engine does and reads the engine's answers from engine.log.
 * Payments run against a local BillingServer, reached through the JVM's HTTP proxy properties.
 * CarrierBillingPaymentTest helpers answer the carrier payment screens, and the SMS is reported as
 * sent.
 */
package com.milerix.FinaleOfThrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.Button;

import com.facebook.Session;
import com.jalbenex.payment.carrier.BasePayment;
import com.jalbenex.payment.carrier.CarrierBillingPaymentTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.billing.BillingServer;

/**
 * The engine's UniSdk calls through CrazyActivity's handler to the channel SDK and back.
 */
public class UniSdkTest extends GameTestBase {
	/**
	 * The trailing space is included, so the text after the last match is the result alone.
	 */
	private static final String PAY_CALLBACK = "nativeUniSdkPayCallBack ";

	@Test
	public void initAndLoginAnswerTheEngine() throws Exception {
		CrazyActivity.sdkInit();
		CrazyActivity.sdkLogin();
		idle();
		String token = Session.getActiveSession().getAccessToken();
		String log = engineLog();
		assertTrue(log.contains("nativeUniSdkInitCallBack true\n"));
		// The token must be set right before the login callback, with no line between them.
		assertTrue(log.contains("nativeUniSdkSetParam token " + token + "\nnativeUniSdkLoginCallBack true\n"));
		assertTrue(log.contains("nativeFacebookLoginFinished " + token + "\n"));
	}

	@Test
	public void paymentsTellTheEngineWhetherTheOrderWasPaid() throws Exception {
		BillingServer server = new BillingServer("YOUR_PAYMENT_SECRET_KEY");
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Points plain HTTP at the local server; the properties are cleared in finally so later
		// tests connect directly.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		BasePayment.enableTestMode("moltest1");
		try {
			assertEquals("false", pay(() -> UniSdk.sdkPay(5, "Gold", "ORD-1", false)));
			server.setPaid("ORD-2");
			assertEquals("true", pay(() -> UniSdk.sdkPay(5, "Gold", "ORD-2", false)));
			server.setPaid("ORD-3");
			assertEquals("true", pay(() -> UniSdk.sdkPayMulti(2, 9.9f, "Gold", "ORD-3", false, 1)));
		} finally {
			server.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/**
	 * Makes the engine's pay call, types the phone number, reports the SMS sent and lets the
	 * confirmations run, pressing OK on the answer; returns what the engine heard.
	 */
	private String pay(Runnable engineCall) throws Exception {
		// Counts pieces before the call: two earlier callbacks give three pieces, and the loop
		// below waits for a fourth.
		int heard = engineLog().split(PAY_CALLBACK, -1).length;
		engineCall.run();
		idle();
		CarrierBillingPaymentTest.answered(CarrierBillingPaymentTest::confirmPhone);
		// Reports the last SMS as sent with RESULT_OK.
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(activity, Activity.RESULT_OK, null);
		// Runs up to 300 rounds, each advancing the looper one second of clock time and pressing
		// any OK button in the newest dialog.
		for (int i = 0; i < 300 && engineLog().split(PAY_CALLBACK, -1).length == heard; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(20);
			Button ok = CarrierBillingPaymentTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, "OK");
			if (ok != null) {
				ok.performClick();
			}
		}
		String log = engineLog();
		// From the line nativeUniSdkPayCallBack true, this returns true.
		return log.substring(log.lastIndexOf(PAY_CALLBACK) + PAY_CALLBACK.length()).trim();
	}
}
