/*
 * Runs a whole carrier billing payment under Robolectric against a local BillingServer, reached
 * through the HTTP proxy system properties. Each test starts a payment and finds views by type and
 * text in the latest shown dialog, then clicks them. It fires the SMS sent result through its
 * PendingIntent and advances the main looper's clock to trigger delayed confirmations. Finally it
 * checks the one Bundle given to the listener and the server's confirmation count. answered()
 * bridges NetworkTask's real background thread and the paused main looper.
 */
package com.jalbenex.payment.carrier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbenex.payment.model.PaymentConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import stubs.billing.BillingServer;

@RunWith(RobolectricTestRunner.class)
public class CarrierBillingPaymentTest {
	private static final String SECRET = "merchant-secret";
	private static final String UNAVAILABLE = "Sorry,we are unable to process your request at this time.Please try again later. ";

	private BillingServer server;
	private Activity activity;
	/**
	 * Each listener callback appends here; result() requires exactly one entry.
	 */
	private final List<Bundle> results = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = new BillingServer(SECRET);
		// Routes plain HTTP connections through the local server whatever host the payment names;
		// tearDown clears both properties.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		BasePayment.enableTestMode("moltest1");
		// The shadow SmsManager keeps its last message between tests, so it is cleared; a null
		// last message then means nothing was sent.
		sms().clearLastSentTextMessageParams();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void paidAfterNoNetworkRetry() throws Exception {
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		// Saved so it can be restored before RETRY.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, CarrierRequest.isNetworkAvailable returns false and no request
		// is made.
		shadowOf(cm).setActiveNetworkInfo(null);
		startPayment(SECRET);
		assertShows("Item: Gold x100");
		assertShows("Amount: 5.00");
		confirmPhone();
		assertShows("No internet connection. Please open your internet connection and try again.");

		shadowOf(cm).setActiveNetworkInfo(network);
		// With the network back, RETRY sends the charge request; answered waits for its wait
		// dialog and its answer dialog.
		answered(() -> click("RETRY"));
		ShadowSmsManager.TextSmsParams sms = sms().getLastSentTextMessageParams();
		assertEquals("32288", sms.getDestinationAddress());
		assertEquals("PAY ORD-1 5.00", sms.getText());
		assertShows("Please wait for your telco to confirm.");

		server.setPaid("ORD-1");
		smsResult(Activity.RESULT_OK);
		// The first confirmation request is due 10 seconds after the SMS result.
		answered(() -> idleFor(10));
		assertShows("Thank you. You have successfully paid MYR 5.00 using your mobile account.  (OrderID: ORD-1)");
		// The success dialog is showing, but the listener only hears the result after OK is
		// clicked.
		assertTrue(results.isEmpty());
		click("OK");
		Bundle result = result("A10000");
		assertEquals("00", result.getString("paymentStatus"));
		assertEquals("ORD-1", result.getString("orderId"));
		assertEquals(1, server.confirmations);
		// Every dialog shown during the payment must be closed by the end.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void smsFailureRetriedThenUnpaidAfterThreeMoreConfirmations() throws Exception {
		startPayment(SECRET);
		answered(CarrierBillingPaymentTest::confirmPhone);
		smsResult(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertShows("SMS Messages Fail to Send\uff0cPlease Retry.");
		// After a failed send no confirmation is scheduled, so 10 seconds pass with zero
		// confirmations.
		idleFor(10);
		assertEquals(0, server.confirmations);

		sms().clearLastSentTextMessageParams();
		click("RETRY");
		assertEquals("PAY ORD-1 5.00", sms().getLastSentTextMessageParams().getText());
		smsResult(Activity.RESULT_OK);
		// Gaps between successive confirmations, in seconds. Each pass idles one second short and
		// sees no new request, then the last second triggers exactly one. After the fourth, still
		// unpaid, the unavailable message shows.
		int[] delays = { 10, 10, 20, 20 };
		for (int i = 0; i < delays.length; i++) {
			assertTrue(results.isEmpty());
			idleFor(delays[i] - 1);
			assertEquals(i, server.confirmations);
			answered(() -> idleFor(1));
			assertEquals(i + 1, server.confirmations);
		}
		assertShows(UNAVAILABLE);
		click("OK");
		result("A10005");
	}

	@Test
	public void cancelAtCarrierDialog() throws Exception {
		startPayment(SECRET);
		click("CANCEL");
		assertShows("Cancel the payment?");
		click("YES");
		assertEquals("User cancel the payment.", result("A10002").getString("message"));
	}

	@Test
	public void requestSignedWithAnotherSecretIsRefused() throws Exception {
		// The server checks with SECRET, so this signature fails. No SMS is sent, and its error
		// JSON supplies code 40103 and the message.
		startPayment("another-secret");
		answered(CarrierBillingPaymentTest::confirmPhone);
		assertShows(UNAVAILABLE);
		assertEquals(null, sms().getLastSentTextMessageParams());
		click("OK");
		assertEquals("Invalid signature.", result("40103").getString("message"));
	}

	@Test
	public void destroyedHostStopsTheWaitForTheTelco() throws Exception {
		CarrierBillingPayment payment = startPayment(SECRET);
		answered(CarrierBillingPaymentTest::confirmPhone);
		// Destroying must unregister the SMS receiver and drop the pending confirmation; no
		// request follows 10 seconds later.
		payment.onDestroy();
		assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
		idleFor(10);
		assertEquals(0, server.confirmations);
	}

	private CarrierBillingPayment startPayment(String secret) {
		Bundle order = new Bundle();
		order.putString("amount", "5.00");
		order.putString("itemName", "Gold x100");
		order.putString("orderId", "ORD-1");
		PaymentListenerProxy listener = new PaymentListenerProxy();
		listener.init(activity, (stage, extras) -> results.add(extras));
		return new CarrierBillingPayment(activity, new PaymentConfig("app-1", secret), order, listener);
	}

	public static void confirmPhone() {
		find(EditText.class, null).setText("0123456789");
		click("CONFIRM");
	}

	private Bundle result(String code) {
		assertEquals(1, results.size());
		assertEquals(code, results.get(0).getString("code"));
		return results.get(0);
	}

	private static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	/** The SENT_SMS_ACTION result, through the PendingIntent given to SmsManager. */
	private void smsResult(int code) throws Exception {
		// Sends the PendingIntent with code as its result code, as SmsManager would; idleFor(0)
		// then runs the receiver.
		sms().getLastSentTextMessageParams().getSentIntent().send(activity, code, null);
		idleFor(0);
	}

	private static void idleFor(int seconds) {
		// The main looper is paused, so this advances its fake clock and runs every task that
		// falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Runs the trigger of a request, then the main looper until the answer is handled: the request's wait
	 * dialog and then the dialog of the answer have been shown.
	 */
	public static void answered(Runnable trigger) throws InterruptedException {
		// Two more dialogs are expected: the request's wait dialog and the dialog of the answer.
		int shown = ShadowDialog.getShownDialogs().size() + 2;
		trigger.run();
		// The request runs on a real thread, so real time is polled for up to 10 seconds, running
		// the looper each pass so the posted answer gets handled.
		for (long end = System.currentTimeMillis() + 10000; ShadowDialog.getShownDialogs().size() < shown; Thread.sleep(10)) {
			assertTrue("no answer in time", System.currentTimeMillis() < end);
			idleFor(0);
		}
	}

	private static void click(String text) {
		find(Button.class, text).performClick();
		idleFor(0);
	}

	private static void assertShows(String text) {
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(find(TextView.class, text));
	}

	/** The view of the latest dialog of that type and, when given, that text. */
	private static <T extends TextView> T find(Class<T> type, String text) {
		// Searches only the latest shown dialog's views; a match is required.
		T view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type, text);
		assertNotNull(text, view);
		return view;
	}

	public static <T extends TextView> T find(View view, Class<T> type, String text) {
		// isShown skips GONE views such as hidden cancel buttons; a null text matches the first
		// view of the type.
		if (type.isInstance(view) && view.isShown()
				&& (text == null || text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		// Depth-first in child order; the first match wins.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
