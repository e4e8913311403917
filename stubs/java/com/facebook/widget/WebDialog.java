// Stand-in for the Facebook SDK 3 WebDialog: the feed dialog posts at once and completes,
// on the main thread, with a made-up post_id.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		private OnCompleteListener listener;

		/**
		 * Session and parameters are ignored, unlike the SDK's feed dialog.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(listener);
		}
	}

	private final OnCompleteListener listener;

	private WebDialog(OnCompleteListener listener) {
		this.listener = listener;
	}

	public void show() {
		final Bundle values = new Bundle();
		values.putString("post_id", UUID.randomUUID().toString());
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(values, null));
	}
}
