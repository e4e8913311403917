package com.jalbenex.payment.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalbenex.payment.carrier.PaymentActions;

/**
 * A message with a button that calls finishPayment and a cancel button that
 * calls onCancel: OK and CANCEL for an alert, YES and NO for a question.
 */
public final class MessageDialog extends Dialog {
	public static final int TYPE_ALERT = 0;
	public static final int TYPE_CONFIRM = 1;

	private final Button button;
	private final Button cancelButton;

	public MessageDialog(Context context, PaymentActions actions, String message,
			int type, int style) {
		super(context);
		LinearLayout panel = UiHelper.panel(this, style);
		UiHelper.text(panel, message);
		LinearLayout row = UiHelper.row(panel);
		boolean confirm = type == TYPE_CONFIRM;
		// Both buttons close the dialog, then call back: YES and OK both finish, and NO and CANCEL
		// both cancel.
		button = UiHelper.button(row, this, confirm ? "YES" : "OK",
				actions::finishPayment);
		cancelButton = UiHelper.button(row, this, confirm ? "NO" : "CANCEL",
				actions::onCancel);
	}

	/**
	 * Renames only the finishing button; its action stays finishPayment.
	 */
	public void setButtonText(String text) {
		button.setText(text);
	}

	public void hideCancelButton() {
		cancelButton.setVisibility(View.GONE);
	}
}
