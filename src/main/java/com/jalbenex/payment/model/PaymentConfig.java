package com.jalbenex.payment.model;

/**
 * The merchant's settings: the app id and the secret key that signs requests
 * and answers.
 */
public final class PaymentConfig {
	/**
	 * Static, so the latest PaymentConfig's key holds for every payment in the process.
	 */
	private static String secretKey;

	final String appId;

	public PaymentConfig(String appId, String secretKey) {
		this.appId = appId;
		PaymentConfig.secretKey = secretKey;
	}

	public static String getSecretKey() {
		return secretKey;
	}
}
