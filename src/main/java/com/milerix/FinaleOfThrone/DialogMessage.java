package com.milerix.FinaleOfThrone;

/**
 * The title and message of a dialog that the engine asks for, carried to the UI thread in a
 * Message.
 */
public class DialogMessage {
	public String title;
	public String message;

	public DialogMessage(String title, String message) {
		this.title = title;
		this.message = message;
	}
}
