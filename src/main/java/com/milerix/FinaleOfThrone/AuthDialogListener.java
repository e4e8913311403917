/*
 * Receives the result of the Sina Weibo authorization dialog. On success it builds an access
 * token, stores it in JNI.mAccessToken and posts it to CrazyGLSurfaceView.handler. A cancel or a
 * dialog error shows a message box, and a Weibo exception is only logged.
 */
package com.milerix.FinaleOfThrone;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

public class AuthDialogListener implements WeiboAuthListener {

	@Override
	public void onCancel() {
		Log.i("AuthDialogListener", "go to sina weibo cancel!");
		CrazyPanda.showMessageBox("提示", "Auth cancel");
	}

	@Override
	public void onComplete(Bundle values) {
		String token = values.getString("access_token");
		String  expires_in = values.getString("expires_in");
		// expires_in stays a string here, as it came from the Bundle. The token sits in a static
		// field, so any later reader of JNI.mAccessToken sees the newest login.
		JNI.mAccessToken = new Oauth2AccessToken(token, expires_in);
		Message msgMessage = new Message();  
		msgMessage.what = JNI.HANDLE_CALL_BACK_SINA_WEIBO;  
		msgMessage.obj = JNI.mAccessToken;
		CrazyGLSurfaceView.handler.sendMessage(msgMessage); 

	}

	@Override
	public void onError(WeiboDialogError arg0) {
		Log.i("AuthDialogListener", "go to sina weibo err!");
		CrazyPanda.showMessageBox("提示", "Auth error : " + arg0.getMessage());
	}

	@Override
	public void onWeiboException(WeiboException arg0) {
		Log.i("AuthDialogListener", "go to sina weibo exception!");
		
	}

}
