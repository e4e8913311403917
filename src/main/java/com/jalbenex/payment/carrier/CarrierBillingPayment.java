/*
 * Runs a carrier SMS billing payment as a state machine. The constructor builds the request and
 * shows the carrier dialog, and onPinSubmitted posts the signed billing request. handleResponse
 * checks the signed reply, then sends the SMS it names, or for a simulated request waits five
 * seconds. CarrierHandler then makes up to four confirmation calls spaced by delayed messages. A
 * timeout, server error or "01" status schedules the next call while state is STATE_CONFIRM_1 to
 * STATE_CONFIRM_3. The state field tells finishPayment and onCancel which dialog the user just
 * answered.
 */
package com.jalbenex.payment.carrier;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.jalbenex.payment.model.CarrierRequest;
import com.jalbenex.payment.model.CarrierResponse;
import com.jalbenex.payment.model.ChargeResponse;
import com.jalbenex.payment.model.ConfirmRequest;
import com.jalbenex.payment.model.PaymentConfig;
import com.jalbenex.payment.ui.CarrierDialog;
import com.jalbenex.payment.ui.DialogStyle;
import com.jalbenex.payment.ui.WaitDialog;
import com.jalbenex.payment.util.CommonUtils;
import com.jalbenex.payment.util.Logger;
import com.jalbenex.payment.util.RequestParams;
import com.jalbenex.payment.util.SignUtils;

import org.json.JSONObject;

/**
 * Carrier billing payment support.
 */
public final class CarrierBillingPayment extends BasePayment {
	/**
	 * Appended to getBaseUrl() for the billing request.
	 */
	private static final String CARRIER_BILLING_PATH = "payments/carrierbilling";
	private static final String WAIT_MESSAGE = "Please wait for your telco to confirm.";

	/**
	 * Message codes read by CarrierHandler. SmsResultReceiver posts MSG_SMS_SENT or
	 * MSG_SMS_FAILED, and the four reconfirm codes form the confirmation chain.
	 */
	static final int MSG_SMS_SENT = 1;// Send SMS Success
	static final int MSG_SMS_FAILED = 2;// Send SMS Fail
	static final int MSG_SMS_SIMULATED = 5;// Simulated SMS sending
	static final int MSG_RECONFIRM_1 = 6;// ReConfirm1
	static final int MSG_RECONFIRM_2 = 7;// ReConfirm2
	static final int MSG_RECONFIRM_3 = 8;// ReConfirm3
	static final int MSG_RECONFIRM_4 = 9;// ReConfirm4

	/**
	 * Delays between confirmation attempts, chosen by getTimeoutDelay: 10 s after the first
	 * attempt, 20 s after the second and third.
	 */
	private static final int TIMEOUT_SHORT_MS = 10000;
	private static final int TIMEOUT_SHORT_RETRY_MS = 10000;

	private static final int TIMEOUT_LONG_MS = 20000;
	private static final int TIMEOUT_LONG_RETRY_MS = 20000;

	// action name
	private static String sentSmsAction = "SENT_SMS_ACTION";

	/**
	 * Set from the billing response and read by sendSms, doConfirmation and the success message,
	 * so confirmation must not run before the billing response has been parsed.
	 */
	private CarrierResponse smsResponse;
	private ConfirmRequest confirmRequest;
	private ChargeResponse chargeResponse;

	/**
	 * Stops the SMS receiver being registered or unregistered twice; Android throws when
	 * unregistering a receiver that is not registered.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Both hold a reference back to this object. new Handler() binds to the constructing thread's
	 * Looper, so that thread must have one.
	 */
	Handler handler = new CarrierHandler(this);
	BroadcastReceiver smsReceiver = new SmsResultReceiver(this);
	private CarrierRequest carrierRequest;

	/**
	 * Created on first use and reused by showWaitDialog; dismissWaitDialog copes with it never
	 * having been created.
	 */
	WaitDialog waitDialog;

	public CarrierBillingPayment(Context context, PaymentConfig config,
			Bundle bundle, PaymentListenerProxy listener) {
		super(context, listener);
		// The request is put into the result bundle now, so even a cancel report carries it.
		// paymentStage STATE_4 makes the base error handling show the generic message, and
		// showCarrierDialog sets state to STATE_CARRIER_DIALOG.
		JSONObject obj = RequestParams.buildParams();
		carrierRequest = new CarrierRequest(config, bundle, obj);
		carrierRequest.setDeviceInfo(CommonUtils.getDeviceInfo(context));
		carrierRequest.putInto(result.getBundle());

		paymentStage = STATE_4;
		showCarrierDialog(context);
		logMessage("start paytogo ");
	}

	@Override
	public final void submitPayment() {
		super.submitPayment();

		// With no network, a retry dialog in STATE_NO_INTERNET is shown, and confirming it calls
		// submitPayment again through finishPayment.
		if (CarrierRequest.isNetworkAvailable(mContext)) {// check network states

			// The post body is the request parameters, signed over the listed sign keys with the
			// secret key.
			String postData = SignUtils.buildSignedQuery(carrierRequest.getParams(),
					carrierRequest.getSignKeys(), PaymentConfig
							.getSecretKey());
			logMessage("carrierbilling post data ===== " + postData);
			try {
				com.android.network.NetworkTask networkPost = new com.android.network.NetworkTask(
						mContext, getBaseUrl() + CARRIER_BILLING_PATH,
						this, null, postData);
				networkPost.start(WAIT_MESSAGE);
				// state changes only after the task starts. If creating or starting it throws, the
				// earlier state stays and A10019 is reported instead.
				state = STATE_BILLING_REQUEST;
			} catch (Exception e) {
				result
						.set("A10019", "The device unSupport."
								+ e.getMessage());
				showOkDialog(STATE_FAILED, "Sorry,we are unable to process your request at this time.Please try again later. ");
			}
		} else {
			showRetryDialog(STATE_NO_INTERNET,
					"No internet connection. Please open your internet connection and try again.");
		}
	}

	@Override
	public final void finishPayment() {
		super.finishPayment();
		// Branches on the state of the last dialog. Terminal states report and unregister the
		// receiver, and cancel-confirm states first reset result to the cancel code. Retry states
		// repeat the failed step, and any other state does nothing.
		switch (state) {
		case STATE_1:
		case STATE_FAILED:
		case STATE_NETWORK_FAILED:
			listener.onBack(paymentStage, result.getBundle());
			unregisterSmsReceiver(mContext);
			break;
		case STATE_CANCEL_CARRIER_DIALOG:
		case STATE_CANCEL_NO_INTERNET:
		case STATE_CANCEL_SMS_RETRY:
			result.set("A10002",
					"User cancel the payment.");
			listener.onBack(paymentStage, result.getBundle());
			unregisterSmsReceiver(mContext);
			break;

		case STATE_NO_INTERNET:
			submitPayment();
			break;

		case STATE_SMS_RETRY:
			sendSms();
			break;
		}
	}

	@Override
	public final boolean handleResponse(com.android.network.NetworkResult resultMessage) {
		// Only the billing response goes through the base handler; every other response is handled
		// as a confirmation response.
		if (state == STATE_BILLING_REQUEST) {
			// The base returns true when it has already handled a non-200 status by showing a
			// dialog.
			if (super.handleResponse(resultMessage))
				return true;

			smsResponse = new CarrierResponse(resultMessage.body);
			// A reply with a bad signature is reported as an invalid secret key, and no SMS is
			// sent.
			if (SignUtils.verifySignature(smsResponse.getParams(), PaymentConfig
					.getSecretKey(), smsResponse.getSignature())) {
				if (carrierRequest.isSimulated()) {
					// A simulated request skips the real SMS; MSG_SMS_SIMULATED starts the first
					// confirmation after 5 s.
					handler.sendEmptyMessageDelayed(MSG_SMS_SIMULATED, 5000);
					showWaitDialog(mContext);
				} else {
					sendSms();
				}
			} else {
				result.set("40103",
						"Invalid secret key.");
				showOkDialog(
						STATE_FAILED,
						"Sorry,we are unable to process your request at this time.Please try again later. ");
			}

		} else {
			// Confirmation response: a 408 or an unlisted status keeps the chain going while a
			// confirm state 1 to 3 is active, while 400, 401 or 404 ends the flow at once.
			boolean error;
			switch (resultMessage.statusCode) {
			case 200:
				error = false;
				break;

			case 400:
			case 401:
			case 404:
				result.parseError(resultMessage.message);
				result.mapErrorCode();

				showOkDialog(STATE_FAILED,
						"Sorry,we are unable to process your request at this time.Please try again later. ");
				error = true;
				break;
			case 408:
				// When a retry is scheduled, result and state are left alone and the wait dialog
				// stays up until the next attempt.
				if (scheduleRetry()) {
					error = true;
					break;
				}

				result
						.set("A10001",
								"Network timeout.");

				showOkDialog(STATE_NETWORK_FAILED, "Network timeout.");
				error = true;
				break;
			default:
				if (scheduleRetry()) {
					error = true;
					break;
				}

				result
						.set("A10004",
								resultMessage.message);

				showOkDialog(STATE_NETWORK_FAILED,
						"Payment service is currently unavailable. Please try again later.");
				error = true;
				break;
			}

			// ****** handler response****///
			if (!error) {
				// Success needs both a valid signature and status "00"; checkPaymentStatus handles
				// the retries and failures for "01" and other statuses.
				chargeResponse = new ChargeResponse(resultMessage.body);
				if (SignUtils.verifySignature(chargeResponse.getParams(),
						PaymentConfig.getSecretKey(), chargeResponse.getSignature())) {
					if (checkPaymentStatus(chargeResponse.getPaymentStatus())) {
						result
								.set("A10000",
										"Congratulation! You have successful paid ");
						chargeResponse.putInto(result.getBundle());

						// STATE_1 makes finishPayment report success and unregister the receiver
						// once the user presses OK. The message names the currency, the formatted
						// amount and the order id from the billing response.
						state = STATE_1;
						StringBuffer paySuccessMsg = new StringBuffer();
						paySuccessMsg.append("Thank you. You have successfully paid ");
						paySuccessMsg.append(chargeResponse.getCurrencyCode() + " "+ CommonUtils.formatAmount(chargeResponse.getAmount()));
						paySuccessMsg.append(" using your mobile account.");
						paySuccessMsg.append("  (");
						paySuccessMsg.append("OrderID: ");
						paySuccessMsg.append(smsResponse.getOrderId());
						paySuccessMsg.append(")");
						showOkDialog(state, paySuccessMsg.toString());
					}
				} else {
					result.set("40103",
							"Invalid secret key.");
					showOkDialog(
							STATE_FAILED,
							"Sorry,we are unable to process your request at this time.Please try again later. ");
				}
			}

		}
		// Always true, since this class consumes every response it receives.
		return true;
	}

	@Override
	public final void onDestroy() {
		// Drops pending confirmation and simulation messages so no network call fires after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		unregisterSmsReceiver(mContext);
	}

	/**
	 * Called only from scheduleRetry, which passes only STATE_CONFIRM_1 to STATE_CONFIRM_3.
	 */
	private static int getTimeoutDelay(int state) {
		switch (state) {
		case STATE_CONFIRM_1:
			return TIMEOUT_SHORT_MS;
		case STATE_CONFIRM_2:
			return TIMEOUT_LONG_MS;
		case STATE_CONFIRM_3:
			return TIMEOUT_LONG_MS;

		default:
			return 100;
		}
	}

	/**
	 * Maps the failed attempt to the message for the next one: confirm 1 gives MSG_RECONFIRM_2, 2
	 * gives MSG_RECONFIRM_3 and 3 gives MSG_RECONFIRM_4.
	 */
	private static int getTimeoutMessage(int state) {
		switch (state) {
		case STATE_CONFIRM_1:
			return MSG_RECONFIRM_2;
		case STATE_CONFIRM_2:
			return MSG_RECONFIRM_3;
		case STATE_CONFIRM_3:
			return MSG_RECONFIRM_4;

		default:
			return 10000;
		}
	}

	/**
	 * @return true iff a retry has been scheduled.
	 */
	private boolean scheduleRetry() {
		// STATE_CONFIRM_4 is excluded, so a failed fourth attempt ends with an error dialog.
		// Example: a 408 in STATE_CONFIRM_2 posts MSG_RECONFIRM_3 after 20000 ms.
		if (state == STATE_CONFIRM_1 || state == STATE_CONFIRM_2 || state == STATE_CONFIRM_3) {
			// schedule a retry first.
			handler.sendEmptyMessageDelayed(getTimeoutMessage(state),
					getTimeoutDelay(state));
			showWaitDialog(mContext);
			return true;
		}
		return false;
	}

	private void showCarrierDialog(Context context) {
		new CarrierDialog(context, this, carrierRequest).show();
		// Marks the carrier dialog as the one that onCancel and finishPayment refer to.
		state = STATE_CARRIER_DIALOG;
	}

	private void sendSms() {
		// A missing number or content ends the flow with A10020 and sends nothing.
		if (TextUtils.isEmpty(smsResponse.getSmsNumber())
				|| TextUtils.isEmpty(smsResponse.getSmsContent())) {
			result
					.set(
							"A10020",
							"Acme SDK error.(SMS con is null)");
			showOkDialog(STATE_FAILED,
					"Payment service is currently unavailable. Please try again later.");
			return;
		}
		state = STATE_SMS_SENDING;
		SmsManager smsManager = SmsManager.getDefault();
		Intent sentIntent = new Intent(sentSmsAction);
		// The sent PendingIntent broadcasts sentSmsAction, which SmsResultReceiver turns into
		// MSG_SMS_SENT or MSG_SMS_FAILED.
		PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0,
				sentIntent, 0);
		smsManager.sendTextMessage(smsResponse.getSmsNumber(), null, smsResponse
				.getSmsContent(), sentPI, null);
		logMessage("===send SMS==" + smsResponse.getSmsNumber() + "=="
				+ smsResponse.getSmsContent());

		showWaitDialog(mContext);
		// The first confirmation is scheduled 10 s after sending whatever the send result; a
		// failure report removes it.
		handler.sendEmptyMessageDelayed(MSG_RECONFIRM_1, 10000);

		// Does nothing if already registered; on failure CarrierHandler unregisters it before a
		// retry calls sendSms again.
		registerSmsReceiver(mContext);
	}

	private boolean handleConfirmResponse(com.android.network.NetworkResult resultMessage) {
		boolean error;
		switch (resultMessage.statusCode) {
		case 200:
			error = false;
			break;

		case 400:
		case 401:
		case 404:
			result.parseError(resultMessage.message);
			result.mapErrorCode();

			showOkDialog(STATE_FAILED,
					"Sorry,we are unable to process your request at this time.Please try again later. ");
			error = true;
			break;
		case 408:
			if (scheduleRetry()) {
				error = true;
				break;
			}

			result
					.set("A10001",
							"Network timeout.");

			showOkDialog(STATE_NETWORK_FAILED, "Network timeout.");
			error = true;
			break;
		default:
			if (scheduleRetry()) {
				error = true;
				break;
			}

			result
					.set("A10004",
							resultMessage.message);

			showOkDialog(STATE_NETWORK_FAILED,
					"Payment service is currently unavailable. Please try again later.");
			error = true;
			break;
		}
		return error;
	}

	/**
	 * Package-private so CarrierHandler can call it once a send result arrives.
	 */
	final void unregisterSmsReceiver(Context context) {
		if (receiverRegistered) {
			if (smsReceiver != null)
				context.unregisterReceiver(smsReceiver);

			receiverRegistered = false;
		}
	}

	private void registerSmsReceiver(Context context) {
		logMessage("===regist SMSReceiver ==");
		if (!receiverRegistered) {
			receiverRegistered = true;
			IntentFilter intentFilter = new IntentFilter(sentSmsAction);
			context.registerReceiver(smsReceiver, intentFilter);
			logMessage("===regist SMSReceiver Success==");
		}
	}

	void dismissWaitDialog() {
		if (waitDialog != null) {
			if (waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
		}
	}

	private void showWaitDialog(Context context) {
		if (waitDialog == null)
			waitDialog = new WaitDialog(context, this, DialogStyle.CARRIER);

		// Not cancellable and shown with no cancel button, so the user cannot leave while waiting
		// for the telco.
		waitDialog.setCancelable(false);
		waitDialog.hideCancelButton();
		waitDialog.setWaitMessage(WAIT_MESSAGE);
		waitDialog.show();
	}

	//
	// NETWORK
	//
	/**
	 * Confirms the payment with the server.
	 */
	public final void doConfirmation(final int nextState) {
		// A new confirm request is built from the saved billing response on each attempt and put
		// into the result bundle.
		confirmRequest = new ConfirmRequest(smsResponse, smsResponse.getTransactionId());
		confirmRequest.putInto(result.getBundle());

		String payment = SignUtils.buildSignedQuery(confirmRequest.getParams(),
				confirmRequest.getSignKeys(), PaymentConfig
						.getSecretKey());
		logMessage("doConfirmation postdata ====" + payment);
		try {
			// The signed query goes in the URL itself, unlike the billing request, which passes it
			// as post data.
			String urlPaymentString = getBaseUrl() + "payments?";
			com.android.network.NetworkTask paymentTask = new com.android.network.NetworkTask(
					mContext, urlPaymentString + payment, this);
			paymentTask.start(WAIT_MESSAGE);
			// Set only after the task starts, so the response is matched to the right attempt and
			// scheduleRetry knows which one failed.
			state = nextState;
		} catch (Exception e1) {
			result
					.set("A10019", "The device unSupport."
							+ e1.getMessage());

			showOkDialog(STATE_FAILED,
					"Payment service is currently unavailable. Please try again later.");
		}
	}

	@Override
	public final void onPinSubmitted(String serialNumber, String pin) {
		super.onPinSubmitted(serialNumber, pin);

		carrierRequest.setSerialNumber(serialNumber);
		submitPayment();
	}

	@Override
	public final void onCancel() {
		super.onCancel();
		// Cancelling a dialog asks "Cancel the payment?", and cancelling that question reopens the
		// earlier dialog. States not listed here, such as waiting states, ignore cancel.
		switch (state) {
		case STATE_CARRIER_DIALOG:
			showCancelDialog(STATE_CANCEL_CARRIER_DIALOG);
			break;
		case STATE_CANCEL_NO_INTERNET:
			showRetryDialog(STATE_NO_INTERNET,
					"No internet connection. Please open your internet connection and try again.");
			break;
		case STATE_CANCEL_CARRIER_DIALOG:
			showCarrierDialog(mContext);
			break;

		case STATE_NO_INTERNET:
			showCancelDialog(STATE_CANCEL_NO_INTERNET);
			break;

		case STATE_SMS_RETRY:
			showCancelDialog(STATE_CANCEL_SMS_RETRY);
			break;

		case STATE_CANCEL_SMS_RETRY:
			showRetryDialog(STATE_SMS_RETRY, "SMS Messages Fail to Send\uff0cPlease Retry.");
			break;
		}
	}

	/*
	 * Payment status: 00 : payment success 01 : payment is in process - wait
	 * 02 : payment fail since expired, anything else : payment fail
	 * 
	 * showMessage
	 */
	@Override
	public final boolean checkPaymentStatus(String paymentStatus) {
		boolean isSuccess = false;
		if (paymentStatus.equals("00")) {
			isSuccess = true;
		} else {
			if (paymentStatus.equals("01")) {
				// "01" during confirm steps 1 to 3 schedules the next attempt and returns without
				// touching result. At STATE_CONFIRM_4 it falls through to a failure dialog.
				if (scheduleRetry()) {
					return isSuccess;
				}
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
			// Unlike the base version, failure shows a dialog rather than reporting at once. The
			// listener hears of it when the user presses OK and finishPayment handles
			// STATE_FAILED.
			showOkDialog(STATE_FAILED,
					"Sorry,we are unable to process your request at this time.Please try again later. ");
		}
		return isSuccess;
	}

	//
	// LOGGING
	//
	/** Logs under the payment tag. */
	private static void logMessage(String msg) {
		Logger.log("PayToGoPayment", msg);
	}

	/** Logs under the payment tag. */
	private static void logDetail(String msg) {
		Logger.log("PayToGoPayment", msg);
	}
}
