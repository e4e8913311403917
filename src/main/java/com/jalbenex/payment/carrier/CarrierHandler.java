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

			case CarrierBillingPayment.STATE_5: {
				Logger.log("PayToGoPayment",
						"===receive SMS_Simulate_Sending==");
				carrier.dismissWaitDialog();
				carrier.doConfirmation(CarrierBillingPayment.STATE_19);
				break;
			}
			case CarrierBillingPayment.STATE_2:
				Logger.log("PayToGoPayment", "===send SMS Failed==");

				carrier.handler
						.removeMessages(CarrierBillingPayment.STATE_6);
				carrier.handler
						.removeMessages(CarrierBillingPayment.STATE_7);
				carrier.handler
						.removeMessages(CarrierBillingPayment.STATE_8);
				carrier.handler
						.removeMessages(CarrierBillingPayment.STATE_9);

				carrier.unregisterSmsReceiver(carrier.mContext);
				carrier.dismissWaitDialog();

				carrier
						.showRetryDialog(
								CarrierBillingPayment.STATE_24,
								"SMS Messages Fail to Send\uff0cPlease Retry.");
				break;
			case CarrierBillingPayment.STATE_6:
				Logger.log("PayToGoPayment", "===SMS_ReConfirm1==");
				carrier.dismissWaitDialog();
				carrier.doConfirmation(CarrierBillingPayment.STATE_19);
				break;
			case 1:
				Logger.log("PayToGoPayment",
						"===send SMS Success==");
				carrier.unregisterSmsReceiver(carrier.mContext);
				break;
			case CarrierBillingPayment.STATE_7:
				Logger.log("PayToGoPayment", "===SMS_ReConfirm2==");
				carrier.dismissWaitDialog();
				carrier.doConfirmation(CarrierBillingPayment.STATE_26);
				break;
			case CarrierBillingPayment.STATE_8:
				Logger.log("PayToGoPayment", "===SMS_ReConfirm3==");
				carrier.dismissWaitDialog();
				carrier.doConfirmation(CarrierBillingPayment.STATE_27);
				break;
			case CarrierBillingPayment.STATE_9:
				Logger.log("PayToGoPayment", "===SMS_ReConfirm4==");
				carrier.dismissWaitDialog();
				carrier.doConfirmation(CarrierBillingPayment.STATE_28);
				break;
			}
		}
	}
}
