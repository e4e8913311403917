/*
 * Builds the phone entry dialog through UiHelper, so it gets the "Pay by Mobile" title, ignores
 * back presses and is registered for closeAll. It lists the item and amount from the request above
 * the phone field.
 */
package com.jalbenex.payment.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalbenex.payment.carrier.PaymentActions;
import com.jalbenex.payment.model.CarrierRequest;

/**
 * Shows the item and the amount and takes the phone number: CONFIRM calls
 * onPinSubmitted with it, CANCEL calls onCancel.
 */
public final class CarrierDialog extends Dialog {

	public CarrierDialog(Context context, PaymentActions actions,
			CarrierRequest request) {
		super(context);
		LinearLayout panel = UiHelper.panel(this, DialogStyle.CARRIER);
		UiHelper.text(panel, "Item: " + request.getItemName());
		UiHelper.text(panel, "Amount: " + request.getAmount());
		// Declared final so the CONFIRM lambda can read what the user typed when the button is
		// clicked.
		final EditText phone = new EditText(context);
		phone.setHint("Mobile phone number");
		phone.setInputType(InputType.TYPE_CLASS_PHONE);
		panel.addView(phone);
		LinearLayout row = UiHelper.row(panel);
		// The button dismisses this dialog before the action runs. The number goes on trimmed,
		// with a null PIN.
		UiHelper.button(row, this, "CONFIRM", () -> actions.onPinSubmitted(
				phone.getText().toString().trim(), null));
		UiHelper.button(row, this, "CANCEL", actions::onCancel);
	}
}
