// Stand-in for the Facebook SDK 3 Session: opening gives it a made-up access token at once.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Opening skips login and the network: the session goes straight to OPENED with a random token,
 * while the Facebook SDK first passes through OPENING and its login flow.
 */
public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	static Session active;
	private SessionState state = SessionState.CREATED;
	private StatusCallback callback;
	private String token;

	public static Session getActiveSession() {
		return active;
	}

	public static void openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		active = new Session();
		active.openForRead(new OpenRequest(activity).setCallback(callback));
	}

	public void openForRead(OpenRequest request) {
		callback = request.callback;
		token = UUID.randomUUID().toString();
		setState(SessionState.OPENED);
	}

	public void closeAndClearTokenInformation() {
		token = null;
		setState(SessionState.CLOSED);
	}

	/** The callback hears of the new state on the main thread, as the SDK reports it. */
	private void setState(final SessionState newState) {
		state = newState;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(() -> callback.call(this, newState, null));
		}
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public String getAccessToken() {
		return token;
	}
}
