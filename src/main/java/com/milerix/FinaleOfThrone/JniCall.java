/*
 * Opens the Sina Weibo authorization dialog over the current activity directly, using this class's
 * own key and redirect URL.
 */
package com.milerix.FinaleOfThrone;

import com.weibo.sdk.android.Weibo;

public class JniCall {
	 public static final int HANDLE_CALL_SINA_WEIBO = 4;
	 private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	 private static final String REDIRECT_URL = "http://open.weibo.com/developers/basicinfo";
	public static void GotoSinaWeibo()
	  {
	  Weibo mWeibo = Weibo.getInstance(CONSUMER_KEY,REDIRECT_URL);
	  mWeibo.authorize(CrazyPanda.activity_, new AuthDialogListener());
	  }
	}
