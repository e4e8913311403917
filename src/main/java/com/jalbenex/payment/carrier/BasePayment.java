/*
 * Shared state and dialog handling for payment flows. A subclass records a numeric state before
 * each dialog, and its finishPayment and onCancel then branch on that state to pick the next step.
 * handleResponse turns a non-200 HTTP result into a result code. It then either reports straight
 * to the listener, when paymentStage is STATE_3, or shows an OK or retry dialog. result starts as
 * the user-cancel code and is overwritten as errors or success arrive, so whatever it holds when
 * listener.onBack runs is what the caller gets. Static flags choose the sandbox or live host and
 * http or https for all instances.
 */
package com.jalbenex.payment.carrier;

import android.content.Context;

import com.jalbenex.payment.model.PaymentResult;
import com.jalbenex.payment.ui.DialogStyle;
import com.jalbenex.payment.ui.MessageDialog;
import com.jalbenex.payment.util.Logger;

/**
 * A base class for all payment implementation.
 */
public class BasePayment implements PaymentActions {
	/**
	 * Values stored in state, on which subclasses switch, so each must stay distinct. They are not
	 * in numeric order: STATE_NETWORK_FAILED is 9 while STATE_8 is 8.
	 */
	protected static final int STATE_0 = 0;
	protected static final int STATE_1 = 1; // Payment success
	protected static final int STATE_2 = 2;

	protected final static int STATE_3 = 3;
	protected final static int STATE_13 = 13;
	protected final static int STATE_16 = 16;

	protected final static int STATE_4 = 4;
	protected final static int STATE_5 = 5;
	protected final static int STATE_CANCEL_CARRIER_DIALOG = 6;
	protected final static int STATE_FAILED = 7;
	protected final static int STATE_NETWORK_FAILED = 9;
	protected final static int STATE_8 = 8;
	protected final static int STATE_INVALID_INPUT = 10;
	protected final static int STATE_11 = 11;
	protected final static int STATE_15 = 15;
	protected final static int STATE_12 = 12;
	protected final static int STATE_14 = 14;
	protected final static int STATE_CARRIER_DIALOG = 17;
	protected final static int STATE_NO_INTERNET = 18;
	protected final static int STATE_CONFIRM_1 = 19;
	protected final static int STATE_CONFIRM_2 = 26;
	protected final static int STATE_CONFIRM_3 = 27;
	protected final static int STATE_CONFIRM_4 = 28;

	protected final static int STATE_CANCEL_NO_INTERNET = 20;
	protected final static int STATE_BILLING_REQUEST = 21;
	protected final static int STATE_22 = 22;
	protected final static int STATE_SMS_SENDING = 23;
	protected final static int STATE_SMS_RETRY = 24;
	protected final static int STATE_CANCEL_SMS_RETRY = 25;

	/**
	 * Set by each show*Dialog call, and by subclasses before asynchronous work, so the next
	 * callback knows which step it is answering.
	 */
	protected int state;

	/**
	 * Defaults to the user-cancel code, so a flow closed with no other outcome reports a cancel.
	 * Later steps overwrite the code and message in place.
	 */
	protected PaymentResult result = new PaymentResult("A10002",
			"User cancel the payment.");

	protected Context mContext;

	/**
	 * The payment stage reported to the listener.
	 */
	protected int paymentStage = STATE_1;

	/**
	 * A listener used to send API calls back to user.
	 */
	protected PaymentListenerProxy listener;

	private static final String SANDBOX_URL_PREFIX = "sandbox.api.payments.example/payout/";

	private static final String LIVE_URL_PREFIX = "api.payments.example/payout/";

	/**
	 * Static, so switching sandbox on affects every payment instance and also appends the result
	 * code to dialog text.
	 */
	private static boolean sandboxMode = false;

	private static boolean testMode = false;

	public static boolean isSandbox() {
		return sandboxMode;
	}

	public static String getBaseUrl() {
		return (testMode ? "http://" : "https://")
				+ (sandboxMode ? SANDBOX_URL_PREFIX : LIVE_URL_PREFIX);
	}

	public static void setSandbox(boolean debuggable) {
		sandboxMode = debuggable;
	}

	/**
	 * Test mode turns on only when requestId equals one fixed literal; null, empty or any other id
	 * turns it off.
	 */
	public static void enableTestMode(String requestId) {
		if (requestId == null || requestId.isEmpty()) {
			testMode = false;
		} else {
			testMode = requestId.equals("moltest1");
		}
		// Turning test mode on forces debug logging on, but turning it off leaves
		// Logger.debugEnabled as it was.
		Logger.debugEnabled = testMode ? true : Logger.debugEnabled;
	}

	public BasePayment(Context context, PaymentListenerProxy listener) {
		this.listener = listener;
		this.mContext = context;
	}

	/**
	 * Carrier billing dialogs get their own style; any other subclass gets the default.
	 */
	private int getDialogStyle() {
		if (this instanceof CarrierBillingPayment) {
			return DialogStyle.CARRIER;
		}
		return DialogStyle.DEFAULT;
	}

	@Override
	public final void onStart() {
	}

	@Override
	public void submitPayment() {
	}

	@Override
	public void finishPayment() {
	}

	/**
	 * The state is recorded before the dialog opens so its callback can branch on it. In sandbox
	 * the current result code is appended, for example "message(40007)".
	 */
	protected final void showRetryDialog(int state, String message) {
		this.state = state;
		if (sandboxMode) {
			message = message + "(" + result.code + ")";
		}

		MessageDialog okDialog = new MessageDialog(mContext, this, message,
				MessageDialog.TYPE_CONFIRM, getDialogStyle());
		okDialog.setButtonText("RETRY");
		okDialog.show();
	}

	@Override
	public boolean handleResponse(com.android.network.NetworkResult resultMessage) {
		boolean handled;

		// When paymentStage is STATE_3, errors go straight to the listener with no dialog.
		// Otherwise a dialog is shown and reporting waits for the user's answer.
		if (paymentStage == STATE_3) {
			switch (resultMessage.statusCode) {
			// A 200 returns false so the caller parses the body itself. Every other status returns
			// true, meaning the error has been consumed here.
			case 200:
				handled = false;
				break;
			case 400:
			case 401:
			case 404:
				result.parseError(resultMessage.message);
				listener.onBack(paymentStage, result.getBundle());
				handled = true;
				break;
			case 408:
				result
						.set("A10001",
								"Network timeout.");
				listener.onBack(paymentStage, result.getBundle());
				handled = true;
				break;
			default:
				result
						.set("A10004",
								resultMessage.message);
				listener.onBack(paymentStage, result.getBundle());
				handled = true;
				break;
			}
		} else {
			switch (resultMessage.statusCode) {
			case 200:
				handled = false;
				break;

			case 400:
			case 401:
			case 404:
				result.parseError(resultMessage.message);
				// The code comparisons below run after parseError and mapErrorCode have updated
				// result.code.
				result.mapErrorCode();
				// STATE_4, which carrier billing sets, always gets the generic message whatever
				// the server code was.
				if(paymentStage == STATE_4){
					showOkDialog(STATE_FAILED, "Sorry,we are unable to process your request at this time.Please try again later. ");
				}else if (result.code.equals("40007")) {
					// Bad credentials get a retry dialog; any other code ends the flow with an OK
					// dialog in STATE_FAILED.
					showRetryDialog(STATE_INVALID_INPUT,
							"Invalid serial number and pin combination. Please try again.");
				} else if (result.code.equals("40105")) {
					showRetryDialog(STATE_INVALID_INPUT,
							"Invalid email or password. Please try again.");
				} else if (result.code.equals("40008")) {
					showOkDialog(STATE_FAILED, "Unable to pay due to insufficient funds.");
				} else {
					showOkDialog(STATE_FAILED, "Payment service is currently unavailable. Please try again later.");
				}
				handled = true;
				break;
			case 408:
				result
						.set("A10001",
								"Network timeout.");
				showOkDialog(STATE_NETWORK_FAILED, "Network timeout.");
				handled = true;
				break;
			// Any other status, such as a 5xx, keeps the server's message as the result text while
			// the user sees a generic one.
			default:
				result
						.set("A10004",
								resultMessage.message);
				showOkDialog(STATE_NETWORK_FAILED,
						"Payment service is currently unavailable. Please try again later.");
				handled = true;
				break;
			}
		}
		return handled;
	}

	@Override
	public final void onPause() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public final void onSuccess() {
	}

	/**
	 * A single-button alert: the cancel button is hidden, so OK is the only way out and the
	 * subclass acts on the stored state.
	 */
	protected final void showOkDialog(int state, String message) {
		this.state = state;
		if (sandboxMode) {
			message = message + " (" + result.code + ")";
		}

		MessageDialog okDialog = new MessageDialog(mContext, this, message,
				MessageDialog.TYPE_ALERT, getDialogStyle());
		okDialog.hideCancelButton();
		okDialog.setButtonText( "OK");
		okDialog.show();
	}

	/**
	 * A confirmation dialog with the default buttons. Carrier billing treats confirming it as a
	 * cancel and cancelling it as going back to the earlier dialog.
	 */
	protected final void showCancelDialog(int state) {
		this.state = state;
		String message = "Cancel the payment?";
		MessageDialog okDialog = new MessageDialog(mContext, this, message,
				MessageDialog.TYPE_CONFIRM, getDialogStyle());
		okDialog.show();
	}

	@Override
	public void onPinSubmitted(String serialNumber, String pin) {
	}

	@Override
	public void onCancel() {
	}

	/*
	 * Payment status: 00 : payment success 01 : payment is in process
	 * 02 : payment fail since expired, anything else : payment fail
	 * 
	 * showMessage
	 */
	public final boolean isPaymentSuccessWithDialog(String paymentStatus) {
		// "00" is success. "01" (in process), "02" (expired) and any other value each set their
		// own result code and show a STATE_FAILED dialog. A null status throws
		// NullPointerException.
		boolean isSuccess = false;
		if (paymentStatus.equals("00")) {
			isSuccess = true;
		} else {
			if (paymentStatus.equals("01")) {
				result
						.set("A10005", "Payment has not complete or in middle of processing");
				showOkDialog(STATE_FAILED, "Your payment is in process."); 
			} else if (paymentStatus.equals("02")) {
				result.set("A10006",
						"Payment has been failed as expired.");
				showOkDialog(STATE_FAILED, "Your payment session is expired."); 
			} else {
				result
						.set("A10007",
								"Payment for the given transaction failed.  ");
				showOkDialog(STATE_FAILED, "Your payment is failed to proceed."); 
			}
		}
		return isSuccess;
	}

	/*
	 * Payment status: 00 : payment success 01 : payment is in process
	 * 02 : payment fail since expired, anything else : payment fail
	 * 
	 * Not showMessage
	 */
	public boolean checkPaymentStatus(String paymentStatus) {
		// Same mapping with no dialog: any status other than "00" is reported to the listener at
		// once.
		boolean isSuccess = false;
		if (paymentStatus.equals("00")) {
			isSuccess = true;
		} else {
			if (paymentStatus.equals("01")) {
				result
						.set("A10005", "Payment has not complete or in middle of processing");
			} else if (paymentStatus.equals("02")) {
				result.set("A10006",
						"Payment has been failed as expired.");
			} else {
				result
						.set("A10007",
								"Payment for the given transaction failed.  ");
			}
			listener.onBack(paymentStage, result.getBundle());
		}
		return isSuccess;
	}
}
