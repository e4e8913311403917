/*
 * Static bridge between Java and the native engine. Lifecycle, render, input and text calls go to
 * private native methods, and InitDeviceInfo gathers device facts once for the engine to read.
 * Each platform request is split in two: a Goto method stores its arguments in static fields and
 * posts a HANDLE_ message to CrazyGLSurfaceView.handler. Methods such as CallAlixPay, CallUnionPay
 * or ShareSinaWeibo later read those fields and report results through native callbacks. Because
 * the fields are shared, a Goto call must come before its counterpart, and a later Goto overwrites
 * pending values. Several paths kill the process outright.
 */
package com.milerix.FinaleOfThrone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import stubs.alipay.AlipayBilling;
import stubs.qq.QQSignIn;
import stubs.unionpay.UnionPayBilling;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class JNI{
	
	private static String payNo;
    private static int price;
    private static String unionPayNo;
	private static String rootPath;
	private static String deviceId;
	private static String country;
	private static String language;
	private static String deviceType;
	private static String deviceOS;
	
	public static final int HANDLE_CALL_QQ = 10;
	public static final int HANDLE_CALL_BACK_QQ = 11;
	/**
	 * Set only by Init and cleared by onDestroy; CrazyRenderer reads it to choose between creating
	 * and resuming the engine.
	 */
	static boolean isInitActivity = false;
	/**
	 * Must run after CrazyPanda.activity_ is set, because InitDeviceInfo gets system services from
	 * it.
	 */
	public static void Init()
	{
		isInitActivity = true;
		InitDeviceInfo();
	}
	public static void onCreate()
	{
		nativeOnCreate();
	}
	/**
	 * Tears down the native engine, drops the activity reference and kills the process, so nothing
	 * after this call runs.
	 */
	public static void onDestroy()
	{
		Log.i("JNI","jni destroy");
		isInitActivity = false;
		nativeOnDestroy();
		CrazyPanda.activity_ = null;
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	public static void onPause()
	{
		nativeOnPause();
	}
	
	public static void onResume()
	{
		nativeOnResume();
	}
	
	public static void onResize(int W,int H)
	{
		nativeResize(W, H);
	}
	
	
	public static void Render()
	{
		nativeRender();

	}
	
	public static void OnTouchDown(int num, int[] x, int[] y) {
		nativeTouchDown(num,x,y);
	}
	
	public static void OnTouchUp(int num, int[] x, int[] y) {
		nativeTouchUp(num,x,y);
	}
	
	public static void OnTouchMove(int num, int[] x, int[] y) {
		nativeTouchMove(num,x,y);
	}
	
	
	/**
	 * A false return from the engine means the key asked to quit, and the process then ends
	 * through onDestroy.
	 */
	public static void onKeyDown(int keyCode) {
		if(false == nativeKeyDown(keyCode)){
			Log.i("JNI","exit game!!!");
			onDestroy();
	    }
	}
	
	public static void setApkPath(String pApkPath)
	{
		nativeSetApkPath(pApkPath);
	}
	
	public static void setFileDir(String pFileDir)
	{
		nativeSetFileDir(pFileDir);
	}
	
	public static void onSensorChanged(float x,float y,float z)
	{
		nativeOnSensorChanged(x,y,z);
	}

	public static String getContentText() {
		return nativeGetContentText();
	}
	
	public static void setContentText(String pText) {
		nativeSetContentText(pText);
	}


	public static void handleInsertText(String pText) {
		Log.i("CrazyPanda","jni call insert text");
		nativeInsertText(pText);
	}


	public static void handleDeleteBackward() {
		nativeDeleteBackward();
	}
	
	public static int getVersionCode(){
		return CrazyPanda.activity_.getVersionCode();
	}

	public static String getVersionName(){
		return CrazyPanda.activity_.getVersionName();
	}

	public static void InitDeviceInfo()
	{
		File sdcard_filedir = Environment.getExternalStorageDirectory();//得到sdcard目录 
		// External storage directory followed by UniSdk's resource path; the share image paths
		// below are built the same way.
		rootPath = sdcard_filedir.getAbsoluteFile() + UniSdk.sdkResPath();
		
		country = Locale.getDefault().getCountry();
		language = Locale.getDefault().getLanguage();
		deviceType = Build.MODEL;
		deviceOS = "android" + Build.VERSION.RELEASE;
		
		// 获取用户Device Id
        TelephonyManager tmManager = (TelephonyManager) CrazyPanda.activity_.getSystemService(Context.TELEPHONY_SERVICE); 
        deviceId = tmManager.getDeviceId(); 
        
        // 无Device Id使用WIFI Mac地址
        if(null == deviceId) {
           WifiManager wm = (WifiManager) CrazyPanda.activity_.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
           deviceId = wm.getConnectionInfo().getMacAddress();
        }
	}
	
	public static String GetRootPath()
	{
		return rootPath;
	}
	
	public static String GetDeviceId()
	{
		Log.i("Jni", String.valueOf(deviceId));
		return deviceId;
	}
	
	public static String GetCountry()
	{
		return country;
	}
	
	public static String GetLanguage()
	{
		return language;
	}
	
	public static String GetDeviceType()
	{
		return deviceType;
	}
	
	public static String GetDeviceOS()
	{
		return deviceOS;
	}
	public static void GotoWebsite(String strUrl)
	{
		Uri uri = Uri.parse(strUrl);   
		Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		CrazyPanda.activity_.startActivity(intent); 
		CrazyPanda.activity_ = null;
		// The viewer is started first and this process is killed right after.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public static final int HANDLE_CALL_SINA_WEIBO = 4;
	public static final int HANDLE_CALL_BACK_SINA_WEIBO = 5;
	public static final int HANDLE_SHARE_SINA_WEIBO = 30;
	public static final int HANDLE_SHARE_SINA_WEIBO_SUCCESS = 31;
	public static final int HANDLE_CALL_WEIXIN = 32;
	public static final int HANDLE_CALL_FRIEND = 33;
	public static final int HANDLE_SHARE_WEIXIN_SUCCESS= 34;
		
	private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "http://www.studio.example";
	/**
	 * Chooses what follows Weibo authorization: 0 passes the token to the engine, 1 posts a share
	 * request.
	 */
	private static int weiboType = 0;
	/**
	 * Share kind sent back to the engine on success; set by the Weibo and Weixin share requests.
	 */
	private static int shareType = 0;
	private static String shareContent = null;
	private static Weibo mWeibo = null;
	public static Oauth2AccessToken mAccessToken = null;
	
	public static void GotoSinaWeibo()
	{
		// Login-only flow: weiboType 0 makes setCallWebCallback hand the token to the engine.
		weiboType = 0;
		Message msgMessage = new Message();
		msgMessage.what = JNI.HANDLE_CALL_SINA_WEIBO;
		CrazyGLSurfaceView.handler.sendMessage(msgMessage);
	}
	
	public static void CallSinaWeibo()
	{
		// The authorization result is delivered to AuthDialogListener.
		mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
		
		mWeibo.authorize(CrazyPanda.activity_, new AuthDialogListener());
	}
	
	public static void GotoShareSinaWeibo(String strContent, int nShareType)
	{
		shareType = nShareType;
		// Posts the same handler message as login, but weiboType 1 makes setCallWebCallback post
		// HANDLE_SHARE_SINA_WEIBO with the token once authorization reports back.
		weiboType = 1;
		Message msgMessage = new Message();
		msgMessage.what = HANDLE_CALL_SINA_WEIBO;
		shareContent = strContent;
		CrazyGLSurfaceView.handler.sendMessage(msgMessage);
	}
	

	public static void ShareSinaWeibo(Oauth2AccessToken accessToken)
	{
		StatusesAPI statusesAPI = new StatusesAPI(accessToken);
		String strPicPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + UniSdk.sdkResPath() + "/UI/Cover/share.j";
		File imageFile = new File(strPicPath);
		// Without the share image nothing is uploaded, and the engine gets neither a success nor a
		// failure callback.
		if(!imageFile.exists())
		{
			Log.i("JNI", "weibo share image not exist!!!");
		}
		else
		{
			statusesAPI.upload(shareContent, strPicPath,null,null,new RequestListener(){
				public void onComplete(String arg0)
				{
					setShareWeiboSuccess();
				}

				public void onError(WeiboException arg0) {
					String eMessage = arg0.getMessage();
					// An error whose message contains 20019 gets its own fixed notice; any other
					// error shows the SDK's message text.
					if(eMessage.indexOf("20019") != -1){
						CrazyPanda.showMessageBox("提示", "微博发送过于频繁，请稍后再试！");
					}else{
						CrazyPanda.showMessageBox("提示", "Auth error : " + eMessage);
					}
				}
				
				public void onIOException(IOException arg0) {
					CrazyPanda.showMessageBox("提示", "Network error : " + arg0.getMessage());
				}

			});
		}
	}
	
	public static void setCallWebCallback(Oauth2AccessToken accessToken) {
		// weiboType, set by the most recent Goto call, picks the branch; for sharing, the token
		// travels as the message's obj.
		if(weiboType == 0)
		{
			setSinaWeiboToken(accessToken.getToken());
		}
		else
		{
			Message msgMessage = new Message();
			msgMessage.what = HANDLE_SHARE_SINA_WEIBO;
			msgMessage.obj = accessToken;
			CrazyGLSurfaceView.handler.sendMessage(msgMessage);
		}
	}
	
	private static native void nativeSetSinaWeiboToken(String token);
	
	public static void setSinaWeiboToken(String accessToken)
	{
		nativeSetSinaWeiboToken(accessToken);
	}
	
	private static native void nativeSetShareWeiboSuccess(int type);
	public static void setShareWeiboSuccess()
	{
		nativeSetShareWeiboSuccess(shareType);
	}
	
	
//////////////////////Share Facebook///////////////////////////
	public static final int HANDLE_CALL_FACEBOOK = 35;
	public static final int HANDLE_CALL_FACEBOOK_LOGIN = 36;
	public static void GotoShareFacebook(String strDescription, String strLink, String strPicture)
	{
		Log.i("JNI", "GotoShareFacebook");
		Message msgMessage = new Message();
		msgMessage.what = JNI.HANDLE_CALL_FACEBOOK;
		// The three strings travel in the message's Bundle under the keys description, link and
		// picture.
		Bundle bundle = new Bundle();
		bundle.putString("description", strDescription);
		bundle.putString("link", strLink);
		bundle.putString("picture", strPicture);
		msgMessage.setData(bundle);
		CrazyGLSurfaceView.handler.sendMessage(msgMessage);
	}
	public static native void nativeFacebookShareFinished();
	public static native void nativeFacebookLoginFinished(String accessToken);
	
//////////////////////Share Weixin///////////////////////////
	public static IWXAPI weixinApi = null;
	public static void GotoShareWeixin(String strTitle, int nShareType)
	{
		Log.i("JNI", "GotoShareWeixin");
		// shareType is stored for setShareWeiboSuccess, while the title goes along as the
		// message's obj.
		shareType = nShareType;
		Message msgMessage = new Message();
		msgMessage.what = JNI.HANDLE_CALL_WEIXIN;
		msgMessage.obj = strTitle;
		CrazyGLSurfaceView.handler.sendMessage(msgMessage);
	}
	
	public static void GotoShareFriend(String strTitle, int nShareType)
	{
		Log.i("JNI", "GotoShareFriend");
		shareType = nShareType;
		Message msgMessage = new Message();
		msgMessage.what = JNI.HANDLE_CALL_FRIEND;
		msgMessage.obj = strTitle;
		CrazyGLSurfaceView.handler.sendMessage(msgMessage);
	}

	public static void ShareWeixin(String strTitle, int nShareType)
	{
		Log.i("JNI", "ShareWeixin 1111111111111");
		String APP_ID = UniSdk.getWeixinAppId();
		// The Weixin API is created and registered once on first use and then reused.
		if(weixinApi == null){
			weixinApi = WXAPIFactory.createWXAPI(CrazyPanda.activity_, APP_ID, true);
			weixinApi.registerApp(APP_ID);
		}
		if (!weixinApi.isWXAppInstalled()) {
			CrazyPanda.showMessageBox("提示", "您尚未安装微信！");
		 } else {
				Log.i("JNI", "ShareWeixin=========");
				String strPicPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + UniSdk.sdkResPath() + "/UI/Cover/share.j";
		        File imageFile = new File(strPicPath);
		        
				// As with Weibo, a missing share image means nothing is sent.
				if(!imageFile.exists())
				{
					Log.i("JNI", "weibo share image not exist!!!");
				}
				else{
					Log.i("JNI", "weibo share image exist!!!");
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = "share.studio.example";
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = strTitle;
					msg.description = "《天下》你不可错过的手游";
					Bitmap thumb = BitmapFactory.decodeFile(strPicPath);
					msg.thumbData = Util.bmpToByteArray(thumb, true);
					
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The current time in milliseconds serves as the request's transaction id.
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = msg;
					// A chat session when nShareType equals HANDLE_CALL_WEIXIN (32); any other
					// value, such as HANDLE_CALL_FRIEND (33), posts to the timeline.
					if(nShareType == HANDLE_CALL_WEIXIN){
						req.scene = SendMessageToWX.Req.WXSceneSession;
					}else{
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
					}
					weixinApi.sendReq(req);		
				}
		 }
		
	}
	
	public static void GotoShareWeixinSuccess()
	{
		Message msgMessage = new Message();
		msgMessage.what = HANDLE_SHARE_WEIXIN_SUCCESS;
		CrazyGLSurfaceView.handler.sendMessage(msgMessage);
		
		
	}
//////////////////////QQ login///////////////////////////
	public static void GotoQQLogin()
	{
		Message msgMessage = new Message();
		msgMessage.what = JNI.HANDLE_CALL_QQ;
		CrazyGLSurfaceView.handler.sendMessage(msgMessage);
	}
	
	public static void CallQQLogin()
	{
		// Signs in on the calling thread, then posts HANDLE_CALL_BACK_QQ with the sign-in result
		// as obj.
		CrazyGLSurfaceView.handler.obtainMessage(HANDLE_CALL_BACK_QQ, QQSignIn.signIn()).sendToTarget();
	}
	
///////////////////////////Ali Pay/////////////////////////////////////////////
	
	public static final int HANDLE_CALL_ALIX = 20;
	


	public static void GotoAlixPay(int nMonthCard,String strOrderId)
	{
		// The first argument is stored as price, and CallAlixPay passes it with the order id to
		// AlipayBilling.pay.
		price = nMonthCard;
		payNo = strOrderId;
		// start the pay.
		Message msgMessage = new Message();
		msgMessage.what = HANDLE_CALL_ALIX;
		CrazyGLSurfaceView.handler.sendMessage(msgMessage);
		}
	
	public static void CallAlixPay()
	{
		// The boolean pay result goes straight to the engine's pay callback.
		nativeUniSdkPayCallBack(AlipayBilling.pay(payNo, price));
	}
	
	public static void SetFramePerSecond(int nFrame)
	{
		System.out.println("c setted frame " + nFrame);
		// Updates both the renderer's target rate and its frame period.
		CrazyRenderer.setFrame(nFrame);
	}
////////////////////////////unionpay///////////////////////////////////////
	public static final int HANDLE_CALL_UNIONPAY = 21;
	public static final int HANDLE_CALL_WEBVIEW = 22;
	
	public static void GotoUnionPay(String strOrderId)
	{
		// A null order id is logged and dropped with no message posted, so unionPayNo keeps any
		// earlier value.
		if(strOrderId == null){
			Log.i("GotoUnionPay", "the pay no is null!!!!!");
			return;
		}
		unionPayNo = strOrderId;
		// start the pay.
		Message msgMessage = new Message();
		msgMessage.what = HANDLE_CALL_UNIONPAY;
		CrazyGLSurfaceView.handler.sendMessage(msgMessage);
	
	}
	public static void CallUnionPay()
	{
		// UnionPayBilling's result string is handed to the engine as is.
		SetUnionResult(UnionPayBilling.pay(unionPayNo));
	}
	
	public static void SetUnionResult(String sPayResult)
	{
		nativeSetUnionResult(sPayResult);
	}
	
	private static native void nativeSetUnionResult(String sPayResult);
	
	public static void GotoWebView(String strUrl){
		Message msgMessage = new Message();   
        msgMessage.what = HANDLE_CALL_WEBVIEW;   
        msgMessage.obj = strUrl;
        CrazyGLSurfaceView.handler.sendMessage(msgMessage);
	}
	
	public static void CallWebView(String strUrl){
		// Replaces the activity's content with the web view, sets isInWebView and pauses the
		// native engine.
		CrazyPanda.webView.loadUrl(strUrl);
		CrazyPanda.activity_.setContentView(CrazyPanda.webView);
		CrazyPanda.isInWebView = true;
		JNI.onPause();
	}
	
	
////////////////////////////UniSDK////////////////////////////////////////
    public static native void nativeUniSdkInitCallBack(boolean result); 
    public static native void nativeUniSdkLoginCallBack(boolean result); 
    public static native void nativeUniSdkPayCallBack(boolean result);

	public static native void nativeUniSdkSetParam(String strKey, String strValue);
	
    public static native void nativeSoundManager(boolean enable);
	private static native void nativeOnCreate();
	private static native void nativeOnDestroy();
	private static native void nativeOnPause();
	private static native void nativeOnResume();
	private static native boolean nativeRender();
	private static native void nativeResize(int w, int h);
	
	private static native void nativeTouchDown(int num, int[] x, int[] y);
	private static native void nativeTouchUp(int num,  int[] x, int[] y);
	private static native void nativeTouchMove(int num, int[] x, int[] y);
	
	/**
	 * A false result makes onKeyDown end the process.
	 */
	private static native boolean nativeKeyDown(int keyCode);
	
	private static native void nativeSetApkPath(String pApkPath);
	private static native void nativeSetFileDir(String pFileDir);
	
	private static native void nativeOnSensorChanged(float x, float y, float z);

	private static native String nativeGetContentText();
	private static native void nativeSetContentText(String pText);
	private static native void nativeInsertText(String pText);
	private static native void nativeDeleteBackward();
}
