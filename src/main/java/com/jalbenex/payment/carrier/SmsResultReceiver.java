/*
 * Receives the SMS send-result broadcast and posts a message to the payment's handler. RESULT_OK
 * becomes MSG_SMS_SENT, and any other result code becomes MSG_SMS_FAILED.
 */
package com.jalbenex.payment.carrier;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

/**
 * Reports the result of sending the payment SMS to the carrier handler.
 */
final class SmsResultReceiver extends BroadcastReceiver {

	final CarrierBillingPayment carrier;

	SmsResultReceiver(CarrierBillingPayment carrier) {
		super();
		this.carrier = carrier;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Message msg = new Message();
		// getResultCode() gives the code the system set on the sent PendingIntent broadcast.
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			msg.obj = "sms send success";
			msg.what = CarrierBillingPayment.MSG_SMS_SENT;
			carrier.handler.sendMessage(msg);
			break;
		default:
			msg.obj = "sms send failed";
			msg.what = CarrierBillingPayment.MSG_SMS_FAILED;
			carrier.handler.sendMessage(msg);
			break;
		}
	}
}
