/*
 * Lays out a spinner and a message in one row, with the cancel button below it in the panel.
 * UiHelper.panel makes the dialog ignore back presses and registers it for closeAll.
 */
package com.jalbenex.payment.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalbenex.payment.carrier.PaymentActions;

/**
 * A spinner and a message while the payment waits; its cancel button calls
 * onCancel.
 */
public final class WaitDialog extends Dialog {
	private final TextView message;
	private final Button cancelButton;

	public WaitDialog(Context context, PaymentActions actions, int style) {
		super(context);
		LinearLayout panel = UiHelper.panel(this, style);
		LinearLayout row = UiHelper.row(panel);
		row.addView(new ProgressBar(context));
		// Starts empty; setWaitMessage fills it in after construction.
		message = UiHelper.text(row, "");
		// A click dismisses this dialog before onCancel runs. hideCancelButton uses GONE, so the
		// hidden button takes no space.
		cancelButton = UiHelper.button(panel, this, "CANCEL", actions::onCancel);
	}

	public void setWaitMessage(String text) {
		message.setText(text);
	}

	public void hideCancelButton() {
		cancelButton.setVisibility(View.GONE);
	}
}
