package com.jalbenex.payment.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the library's dialogs in code and closes them.
 */
public final class UiHelper {
	/**
	 * Every dialog built here stays listed until closeAll, even after its owner has dropped it.
	 */
	private static final List<Dialog> DIALOGS = new ArrayList<>();

	/**
	 * Closes the library's dialogs that are open.
	 */
	public static void closeAll() {
		// dismiss does not touch DIALOGS, so the list can be walked while dismissing.
		for (Dialog dialog : DIALOGS) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		DIALOGS.clear();
	}

	/**
	 * Titles the dialog by its style and gives it a vertical panel to fill.
	 */
	static LinearLayout panel(Dialog dialog, int style) {
		DIALOGS.add(dialog);
		dialog.setTitle(style == DialogStyle.CARRIER ? "Pay by Mobile" : "Payment");
		// Back presses and outside taps never close the dialog; only its buttons do.
		dialog.setCancelable(false);
		LinearLayout panel = new LinearLayout(dialog.getContext());
		panel.setOrientation(LinearLayout.VERTICAL);
		// 16 dp in pixels, e.g. 32 px at density 2.0.
		int padding = (int) (16 * dialog.getContext().getResources()
				.getDisplayMetrics().density);
		panel.setPadding(padding, padding, padding, padding);
		dialog.setContentView(panel);
		return panel;
	}

	static TextView text(LinearLayout parent, String text) {
		TextView view = new TextView(parent.getContext());
		view.setText(text);
		parent.addView(view);
		return view;
	}

	/**
	 * Adds a button that closes the dialog and then runs the action.
	 */
	static Button button(LinearLayout parent, final Dialog dialog, String text,
			final Runnable action) {
		Button button = new Button(parent.getContext());
		button.setText(text);
		button.setOnClickListener((View v) -> {
			// Dismissed before the action runs, so the action sees this dialog already closed.
			dialog.dismiss();
			action.run();
		});
		parent.addView(button);
		return button;
	}

	static LinearLayout row(LinearLayout parent) {
		LinearLayout row = new LinearLayout(parent.getContext());
		parent.addView(row);
		return row;
	}
}
