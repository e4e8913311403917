package com.jalbenex.payment.util;

import android.util.Log;

/**
 * Debug log of the payment library, written only when debugEnabled.
 */
public final class Logger {
	/**
	 * Off by default; any caller can switch it on.
	 */
	public static boolean debugEnabled = false;

	public static void log(String tag, String msg) {
		if (debugEnabled) {
			Log.d(tag, msg);
		}
	}
}
