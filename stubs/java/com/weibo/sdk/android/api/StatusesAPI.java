// Stand-in for the Weibo SDK's status service: upload answers at once; the same text twice
// in a row is refused with the service's error 20019.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {
	private static String lastText;

	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	/**
	 * The file and location are not used.
	 */
	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		if (content.equals(lastText)) {
			listener.onError(new WeiboException("{\"error_code\":20019,\"error\":\"repeat content\"}"));
			return;
		}
		lastText = content;
		listener.onComplete("{\"text\":\"" + content + "\"}");
	}
}
