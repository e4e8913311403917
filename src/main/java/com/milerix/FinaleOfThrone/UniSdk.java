/*
 * Holds one shared SDK object whose concrete subclass comes from UniSdkFactory on first use.
 * Setting the game activity stores it and then hands it to the subclass hook. The static sdk*
 * helpers forward game calls to CrazyActivity, and the remaining statics return fixed settings
 * such as the resource path.
 */
package com.milerix.FinaleOfThrone;

import android.app.Activity;
import android.content.Intent;

import com.milerix.unisdk.UniSdkFactory;

public abstract class UniSdk  {
	protected final String TAG = "UNI SDK"; 

    private static UniSdk instance = null;
    protected Activity _gameActivity = null;
 
    protected UniSdk(){}
    
    /**
     * Built lazily: the first call asks the factory, and later calls return the same object.
     */
    public static UniSdk getInstance() {
        if(null == instance) {
            instance = UniSdkFactory.getSdk();
        }
        return instance;
    }

    public Activity getActivity() {
    	return _gameActivity;
    }

    /**
     * The field is set before the hook runs, so a subclass can already call getActivity inside
     * setActivityImpl.
     */
    public void setUniSdkActivity(Activity activity) {
    	_gameActivity = activity;
    	setActivityImpl(activity);
    }

	public void metaMethod(String identify) {		
	}
    
    protected abstract void setActivityImpl(Activity activity);
    public abstract void init();
    public abstract void onResume();
    public abstract void onPause();
    public abstract void destroySdk();
    
    public abstract void login();
    public abstract void pay(int m, String itemName, String extra, boolean bLock);
    public abstract void payMulti(int index, float m, String itemName, String extra, boolean bLock, int payType);
    public abstract void onActivityResult(final int requestCode, final int resultCode, final Intent data);
    
    public static void sdkInit() {
    	CrazyActivity.sdkInit();
    }
    
   
    public static void sdkLogin() {
    	CrazyActivity.sdkLogin();
    }
    
    /**
     * The goodsItem argument is not passed on; a fixed item name goes to CrazyActivity instead.
     */
    public static void sdkPay(int m, String goodsItem, String extra, boolean bLock) {
    	CrazyActivity.sdkPay(m, "YunBao", extra, bLock);
    }

    /**
     * As in sdkPay, goodsItem is replaced by the fixed item name.
     */
    public static void sdkPayMulti(int index, float m, String goodsItem, String extra, boolean bLock, int payType) {
    	CrazyActivity.sdkPayMulti(index, m, "YunBao", extra, bLock, payType);
    }
    
    public static void sdkMetaMethod(String identify){
    	CrazyActivity.sdkMetaMethod(identify);
    }

    public static int getSdkType(){
    	return 6005;
    }
    
    
    
    public static String getWeixinAppId(){
    	return "YOUR_WEIXIN_APP_ID";
    }
    
    /**
     * Unpacker appends this relative path to the external storage root to get its target folder.
     */
    public static String sdkResPath(){
        return "/AOne/FinaleOfThrone/data/";
    }
}
