/*
 * Turns delayed and broadcast-driven messages into the carrier payment's next step, running on the
 * handler's Looper thread. The simulated-send message and each MSG_RECONFIRM_n dismiss the wait
 * dialog and start a confirmation with the matching confirm state. A failed SMS send cancels every
 * pending reconfirm message, unregisters the receiver and offers a retry. A successful send only
 * unregisters the receiver.
 */
package com.jalbenex.payment.carrier;

import android.os.Handler;
import android.os.Message;

import com.jalbenex.payment.util.Logger;

final class CarrierHandler extends Handler {

	final CarrierBillingPayment carrier;

	CarrierHandler(CarrierBillingPayment carrier) {
		super();
		this.carrier = carrier;
	}

	@Override
	public final void handleMessage(Message msg) {
		synchronized (this) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Simulation goes straight to the first confirmation, with no MSG_RECONFIRM_1.
			case CarrierBillingPayment.MSG_SMS_SIMULATED: {
				Logger.log("PayToGoPayment",
						"===receive SMS_Simulate_Sending==");
				carrier.dismissWaitDialog();
				carrier.doConfirmation(CarrierBillingPayment.STATE_CONFIRM_1);
				break;
			}
			case CarrierBillingPayment.MSG_SMS_FAILED:
				Logger.log("PayToGoPayment", "===send SMS Failed==");

				// Removing all four reconfirm codes stops the chain, so no confirmation runs for
				// an SMS that was never sent.
				carrier.handler
						.removeMessages(CarrierBillingPayment.MSG_RECONFIRM_1);
				carrier.handler
						.removeMessages(CarrierBillingPayment.MSG_RECONFIRM_2);
				carrier.handler
						.removeMessages(CarrierBillingPayment.MSG_RECONFIRM_3);
				carrier.handler
						.removeMessages(CarrierBillingPayment.MSG_RECONFIRM_4);

				carrier.unregisterSmsReceiver(carrier.mContext);
				carrier.dismissWaitDialog();

				// STATE_SMS_RETRY lets finishPayment resend the SMS and onCancel ask whether to
				// cancel.
				carrier
						.showRetryDialog(
								CarrierBillingPayment.STATE_SMS_RETRY,
								"SMS Messages Fail to Send\uff0cPlease Retry.");
				break;
			case CarrierBillingPayment.MSG_RECONFIRM_1:
				Logger.log("PayToGoPayment", "===SMS_ReConfirm1==");
				carrier.dismissWaitDialog();
				carrier.doConfirmation(CarrierBillingPayment.STATE_CONFIRM_1);
				break;
			case CarrierBillingPayment.MSG_SMS_SENT:
				Logger.log("PayToGoPayment",
						"===send SMS Success==");
				// The confirmation that sendSms already scheduled carries the flow on from here.
				carrier.unregisterSmsReceiver(carrier.mContext);
				break;
			case CarrierBillingPayment.MSG_RECONFIRM_2:
				Logger.log("PayToGoPayment", "===SMS_ReConfirm2==");
				carrier.dismissWaitDialog();
				carrier.doConfirmation(CarrierBillingPayment.STATE_CONFIRM_2);
				break;
			case CarrierBillingPayment.MSG_RECONFIRM_3:
				Logger.log("PayToGoPayment", "===SMS_ReConfirm3==");
				carrier.dismissWaitDialog();
				carrier.doConfirmation(CarrierBillingPayment.STATE_CONFIRM_3);
				break;
			case CarrierBillingPayment.MSG_RECONFIRM_4:
				Logger.log("PayToGoPayment", "===SMS_ReConfirm4==");
				carrier.dismissWaitDialog();
				carrier.doConfirmation(CarrierBillingPayment.STATE_CONFIRM_4);
				break;
			}
		}
	}
}
