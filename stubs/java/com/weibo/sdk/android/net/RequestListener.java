// Stand-in for the Weibo SDK's request listener.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {
	void onComplete(String response);

	void onError(WeiboException exception);

	void onIOException(IOException exception);
}
