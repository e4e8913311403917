// Stand-in for the Weibo SDK entry point: authorize completes at once with a made-up token.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Weibo {
	private static final Weibo instance = new Weibo();

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return instance;
	}

	/**
	 * Completes before returning, with no dialog.
	 */
	public void authorize(Context context, WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}
}
