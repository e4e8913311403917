package com.jalbenex.payment.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

/**
 * Device facts and amounts for requests and messages.
 */
public final class CommonUtils {

	/**
	 * @return the model, the system and the network operator, as JSON.
	 */
	public static String getDeviceInfo(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		Map<String, String> info = new HashMap<>();
		info.put("model", Build.MODEL);
		info.put("os", "Android " + Build.VERSION.RELEASE);
		info.put("operator", manager.getNetworkOperatorName());
		// The keys come out of the HashMap in no fixed order in the JSON.
		return new JSONObject(info).toString();
	}

	/**
	 * @return the amount with two decimals, e.g. "5" gives "5.00".
	 */
	public static String formatAmount(String amount) {
		// Rounds half up, e.g. "5.005" gives "5.01". Text that is not a number throws
		// NumberFormatException.
		return new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP)
				.toPlainString();
	}
}
