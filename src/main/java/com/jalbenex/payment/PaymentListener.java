package com.jalbenex.payment;

import android.os.Bundle;

/**
 * Receives the result of a payment.
 */
public interface PaymentListener {
	/**
	 * extras holds "code" and "message"; the code "A10000" means paid.
	 */
	void onBack(int paymentStage, Bundle extras);
}
