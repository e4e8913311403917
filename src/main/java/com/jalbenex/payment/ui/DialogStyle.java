package com.jalbenex.payment.ui;

/**
 * The look of the library's dialogs: it sets their title.
 */
public final class DialogStyle {
	public static final int DEFAULT = 0;
	/**
	 * Titles a dialog "Pay by Mobile"; any other value gives "Payment".
	 */
	public static final int CARRIER = 1;
}
