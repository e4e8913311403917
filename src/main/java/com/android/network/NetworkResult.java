package com.android.network;

/**
 * The answer to a request: the HTTP status, the error text when it isn't 200,
 * and the body.
 */
public final class NetworkResult {
	/**
	 * statusCode is 0 when no HTTP answer came and 408 on a timeout.
	 */
	public final int statusCode;
	public final String message;
	public final String body;

	NetworkResult(int statusCode, String message, String body) {
		this.statusCode = statusCode;
		this.message = message;
		this.body = body;
	}
}
