/*
 * Runs one HTTP request on a background thread while a wait dialog is shown, then, back on the
 * main thread, closes the dialog and hands a NetworkResult to PaymentActions.handleResponse. The
 * constructor fixes the URL, content type and optional body. start shows the dialog and launches
 * the thread. request() opens the connection, writes the body when there is one, and folds every
 * outcome into one result: a 200 body, an error text, a timeout or another IO failure. read()
 * drains a stream into a UTF-8 string.
 */
package com.android.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalbenex.payment.carrier.PaymentActions;
import com.jalbenex.payment.ui.DialogStyle;
import com.jalbenex.payment.ui.WaitDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP request (POST when there is post data, else GET), made off the
 * main thread; its result goes to the payment on the main thread.
 */
public final class NetworkTask {
	/**
	 * Used for both the connect and the read timeout; hitting either one produces the 408 result
	 * in request().
	 */
	private static final int TIMEOUT_MS = 15000;

	private final Context context;
	private final URL url;
	private final PaymentActions actions;
	private final String contentType;
	private final String postData;

	public NetworkTask(Context context, String url, PaymentActions actions)
			throws MalformedURLException {
		this(context, url, actions, null, null);
	}

	/**
	 * @param contentType the type of the post data; null for a form.
	 */
	public NetworkTask(Context context, String url, PaymentActions actions,
			String contentType, String postData) throws MalformedURLException {
		this.context = context;
		// Parsing the URL here means a malformed URL throws from the constructor, before any
		// dialog is shown.
		this.url = new URL(url);
		this.actions = actions;
		// A null type falls back to form encoding; the header is only sent when postData is
		// non-null.
		this.contentType = contentType == null ? "application/x-www-form-urlencoded"
				: contentType;
		this.postData = postData;
	}

	/**
	 * Shows the wait message and starts the request.
	 */
	public void start(String waitMessage) {
		final WaitDialog waitDialog = new WaitDialog(context, actions,
				DialogStyle.DEFAULT);
		// Back press and the cancel button are both disabled, so the dialog closes only when the
		// answer is handled.
		waitDialog.setCancelable(false);
		waitDialog.hideCancelButton();
		waitDialog.setWaitMessage(waitMessage);
		waitDialog.show();

		// Bound to the main looper explicitly, so the dialog and the actions are touched only on
		// the main thread, whichever thread calls start.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			NetworkResult result = request();
			handler.post(() -> {
				// The dialog may already be closed (for example by UiHelper.closeAll); this check
				// skips dismissing it again, and the result is delivered either way.
				if (waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				actions.handleResponse(result);
			});
		}).start();
	}

	private NetworkResult request() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// Without post data the connection keeps its default method, GET, and sends no body.
			if (postData != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(postData.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			// Sends the request if it has not gone out yet, and blocks until the status line
			// arrives.
			int code = conn.getResponseCode();
			if (code == 200) {
				return new NetworkResult(code, null, read(conn.getInputStream()));
			}
			// The error stream can be null or empty; then the text becomes the status line, e.g.
			// "404 Not Found". That text fills both message and body.
			String text = read(conn.getErrorStream());
			if (text == null || text.isEmpty()) {
				text = code + " " + conn.getResponseMessage();
			}
			return new NetworkResult(code, text, text);
		} catch (SocketTimeoutException e) {
			return new NetworkResult(408, "Network timeout.", null);
		} catch (IOException e) {
			// Status 0 marks a failure with no HTTP answer; String.valueOf turns a null exception
			// message into "null" rather than null.
			return new NetworkResult(0, String.valueOf(e.getMessage()), null);
		} finally {
			// Runs on every path, including the early returns, so the connection is always
			// released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies 4096-byte chunks until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
