/*
 * Base game activity that keeps the music player, the accelerometer and a Handler in static
 * fields, so static entry points can reach them without an activity reference. Static methods such
 * as showMessageBox, showToast and the sdk* calls only build a Message and post it. The handler
 * made in onCreate then shows dialogs or toasts, or calls into UniSdk, on the thread that ran
 * onCreate. onCreate must run before any of those static methods, because handler and
 * accelerometer are null until then. Lifecycle callbacks pause and resume the sensor and UniSdk,
 * and they set the static paused flag.
 */
package com.milerix.FinaleOfThrone;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;

public class CrazyActivity extends Activity {
    private static Handler handler;
    private static CrazyMusic backgroundMusicPlayer = null;
    private static String packageName;
    private static CrazyAccelerometer accelerometer;
    /**
     * Remembers whether the game asked for sensor input. onCreate, onPause and onResume use it to
     * re-register or drop the listener across pauses and recreations.
     */
    private static boolean accelerometerEnabled = false;
    /**
     * Message codes for the handler built in onCreate. Each static posting method uses one, and
     * the switch dispatches on it.
     */
    private static final int HANDLER_SHOW_DIALOG = 1;
    private static final int HANDLER_SHOW_EXIT_DIALOG = 2;
    private static final int HANDLER_SHOW_TOAST = 3;
    
	private static final int HANDLER_SDK_INIT = 4; //sdk_init
	private static final int HANDLER_SDK_LOGIN = 5; //sdk_login
	private static final int HANDLER_SDK_PAY = 6; //sdk_pay	
	private static final int HANDLER_SDK_META = 7; //sdk_meta
	private static final int HANDLER_SDK_PAYMULTI = 8; //sdk_paymulti
	
	
    protected boolean isShowMessage = false;	
    private int versionCode = 0;
    private String versionName = null;
    
	/**
	 * Set false on create and on resume, and true on pause, so code outside the activity can check
	 * whether the game is in the foreground.
	 */
	public static boolean paused = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                paused = false;
                // Hands this activity to the UniSdk singleton before the handler that calls into
                // UniSdk is created.
                UniSdk.getInstance().setUniSdkActivity(this);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // A new accelerometer is made on every onCreate. If the game had enabled sensors
                // before a recreate, listening starts again at once.
                accelerometer = new CrazyAccelerometer(this);
                if (accelerometerEnabled) accelerometer.enable();
                // The player is created only once per process. Later recreations keep the first
                // instance, which was built with the first activity as its context.
                if (backgroundMusicPlayer == null) {
                        backgroundMusicPlayer = new CrazyMusic(this);
                }
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                                             WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                
                
                // Android calls onCreate on the main thread, so every message posted by the static
                // helpers is handled there. Dialogs and toasts can be shown on that thread.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
            				case HANDLER_SHOW_DIALOG: // 弹出提示窗提示
            					showDialog(((DialogMessage) msg.obj).title, ((DialogMessage) msg.obj).message); 
            					break;
            					
            				case HANDLER_SHOW_EXIT_DIALOG: //弹出退出确认窗口
            					showExitDialog(((DialogMessage) msg.obj).title, ((DialogMessage) msg.obj).message);
            					break;
            						
            				case HANDLER_SHOW_TOAST: //弹出提示
            					Toast.makeText(CrazyActivity.this, (String) msg.obj , Toast.LENGTH_SHORT)
            						.show();
            					break;		
            					
            				case HANDLER_SDK_INIT:
            					UniSdk.getInstance().init();
            					break;
            					
            				case HANDLER_SDK_LOGIN:
            					UniSdk.getInstance().login();
            					break;
            					
            				// The keys must match those written in sdkPay. A missing key yields
            				// the Bundle default of 0, null or false.
            				case HANDLER_SDK_PAY:
            					UniSdk.getInstance().pay(msg.getData().getInt("money"), 
            							msg.getData().getString("productName"), 
            							msg.getData().getString("innerOrder"),
            							msg.getData().getBoolean("isMonth"));
            					break;
            					
            				case HANDLER_SDK_META:
            					UniSdk.getInstance().metaMethod(msg.getData().getString("identify"));
            					break;
            					
            				// Here money is read as a float, unlike the int read in the single pay
            				// case. The keys must match those written in sdkPayMulti.
            				case HANDLER_SDK_PAYMULTI:
            					UniSdk.getInstance().payMulti(msg.getData().getInt("goodsIndex"),
            							msg.getData().getFloat("money"), 
            							msg.getData().getString("productName"), 
            							msg.getData().getString("innerOrder"),
            							msg.getData().getBoolean("isMonth"),
            							msg.getData().getInt("payType"));
            					break;
            						
            				default:
            					break;
            			}
                    }
                };
    }
	
    /**
     * Throws NullPointerException if called before any onCreate, because accelerometer is only
     * created there.
     */
    public static void enableAccelerometer() {
        accelerometerEnabled = true;
        accelerometer.enable();
    }

    public static void disableAccelerometer() {
        accelerometerEnabled = false;
        accelerometer.disable();
    }
    
    /**
     * Each music method delegates to the one static CrazyMusic instance and relies on onCreate
     * having created it.
     */
    public static void preloadBackgroundMusic(String path) {
        backgroundMusicPlayer.preloadBackgroundMusic(path);
    }

    public static void playBackgroundMusic(String path, boolean isLoop) {
        backgroundMusicPlayer.playBackgroundMusic(path, isLoop);
    }

    public static void stopBackgroundMusic() {
        backgroundMusicPlayer.stopBackgroundMusic();
    }

    public static void pauseBackgroundMusic() {
        backgroundMusicPlayer.pauseBackgroundMusic();
    }

    public static void resumeBackgroundMusic() {
        backgroundMusicPlayer.resumeBackgroundMusic();
    }

    public static void rewindBackgroundMusic() {
        backgroundMusicPlayer.rewindBackgroundMusic();
    }

    public static boolean isBackgroundMusicPlaying() {
        return backgroundMusicPlayer.isBackgroundMusicPlaying();
    }

    public static float getBackgroundMusicVolume() {
        return backgroundMusicPlayer.getBackgroundVolume();
    }

    public static void setBackgroundMusicVolume(float volume) {
        backgroundMusicPlayer.setBackgroundVolume(volume);
    }

    public static void endBackgroundMusic() {
    	backgroundMusicPlayer.end();
    }

    public static String getPackName() {
        return packageName;
    }

    /**
     * Kills the current process at once, so later lifecycle callbacks such as onDestroy do not
     * run.
     */
    public static void terminateProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is dropped while paused so no sensor events reach native code. onResume
        // registers it again only if the game had enabled it.
        if (accelerometerEnabled) accelerometer.disable();
        paused = true;
        UniSdk.getInstance().onPause();
   
    }

	@Override
    protected void onResume() {
        super.onResume();
        if (accelerometerEnabled) accelerometer.enable();
		paused = false;
		UniSdk.getInstance().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

	@Override
	public void onDestroy(){
		Log.i("CrazyPanda","onDestroy");
		// Ends music through the shared player. The static field is not cleared, so a later
		// onCreate reuses the same CrazyMusic object.
		endBackgroundMusic();
		super.onDestroy();
	}

	@Override
	public void onRestart() {
		Log.i("CrazyPanda","onRestart");
		super.onRestart();
	}	

	/**
	 * Safe to call from any thread. It only posts a message, and showDialog builds the dialog
	 * later on the handler's thread.
	 */
	public static void showMessageBox(String title, String message) {
		Message m = new Message();
		m.what = HANDLER_SHOW_DIALOG;
		m.obj = new DialogMessage(title, message);
		handler.sendMessage(m);
	}

	/**
	 * The OK listener is empty, so pressing it only dismisses the dialog.
	 */
	private void showDialog(String title, String message) {	
		Dialog alertDialog = new AlertDialog.Builder(this).
		setTitle(title).
		setMessage(message).
		setPositiveButton("OK",  
				       new DialogInterface.OnClickListener() {  
		                 @Override  
		                 public void onClick(DialogInterface dialog, int which) {  
		                 }  
		       }).
		create();  
		alertDialog.show();
	}
	
	public static void showExitMessageBox(String title, String message) {
		Message m = new Message();
		m.what = HANDLER_SHOW_EXIT_DIALOG;
		m.obj = new DialogMessage(title, message);
		handler.sendMessage(m);
	}

	/**
	 * Does nothing once CrazyRenderer.bExit is set. OK only sets that flag and leaves the exit to
	 * whatever reads it. Cancel and the back key dismiss the dialog with no other effect.
	 */
	private void showExitDialog(String title, String message) {
		if(!CrazyRenderer.bExit){
			Dialog alertDialog = new AlertDialog.Builder(this).
			setTitle(title).
			setMessage(message).
			setPositiveButton("OK", 
					   new DialogInterface.OnClickListener() {  
					         @Override  
					         public void onClick(DialogInterface dialog, int which) { 
					        	 CrazyRenderer.bExit = true;
					         }  
			}).setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			}).setNegativeButton("Cancle", null).create();
			alertDialog.show();
		}
	}

    /**
     * Stores the package name and looks up its APK path through PackageManager. It passes that
     * path and the app's private files directory to native code. A package that cannot be found
     * aborts with a RuntimeException.
     */
    protected void setPackageName(String packageName) {
        CrazyActivity.packageName = packageName;

        PackageManager pm = getApplication().getPackageManager();
        String apkFilePath;
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(packageName, 0);
        } catch(Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
        apkFilePath = appInfo.sourceDir;

        Log.i("CrazyActivity", String.format("apk path===%s", apkFilePath));

        JNI.setApkPath(apkFilePath);
    
        File fileDir = getApplicationContext().getFilesDir();
        // Creates the files directory if needed before native code is given its path.
        fileDir.mkdirs();
        JNI.setFileDir(fileDir.toString());
    }

    /**
     * Fills a fresh MemoryInfo from the ActivityManager system service on each call. Nothing is
     * cached.
     */
    protected ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(android.content.Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi;
    }

    /**
     * Returns the cached field when it is non-zero. Otherwise it reads versionCode from this app's
     * package info and gives 0 if the lookup fails.
     */
    public int getVersionCode () {
        if (versionCode != 0)
        {
            return versionCode;
        }
        PackageManager mg = getPackageManager ();
        int code = 0;
        try
        {
            PackageInfo pi = mg.getPackageInfo (getPackageName (), 0);
            code = pi.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace ();
        }
        return code;
    }
    
    /**
     * Returns the cached field when it is non-null. Otherwise it reads versionName from this app's
     * package info and gives an empty string if the lookup fails.
     */
    public String getVersionName () {
        if (versionName != null)
        {
            return versionName;
        }
        PackageManager mg = getPackageManager ();
        String name = "";
        try
        {
            PackageInfo pi = mg.getPackageInfo (getPackageName (), 0);
            name = pi.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace ();
        }
        return name;
    }

    private static native void nativeSetPaths(String apkPath);
	
	/**
	 * Posts a request so that UniSdk.init runs on the handler's thread instead of the caller's.
	 */
	public static void sdkInit() {
		Message m = new Message();
		m.what = HANDLER_SDK_INIT;
		handler.sendMessage(m);		
	}
	
	public static void sdkLogin() {
		Message m = new Message();
		m.what = HANDLER_SDK_LOGIN;
		handler.sendMessage(m);		
	}
	
	/**
	 * Packs the order into a Bundle under the keys the HANDLER_SDK_PAY case reads back. money is
	 * an int here, while sdkPayMulti sends a float.
	 */
	public static void sdkPay(int money, String productName, String innerOrder, boolean isMonth) {
		Message m = new Message();
		m.what = HANDLER_SDK_PAY;
		Bundle bundle = new Bundle();
		bundle.putInt("money", money);
		bundle.putString("productName", productName);
		bundle.putString("innerOrder", innerOrder);
		bundle.putBoolean("isMonth", isMonth);
		m.setData(bundle);
		handler.sendMessage(m);	
	}
	
	public static void sdkPayMulti(int goodsIndex, float money, String productName, String innerOrder, boolean isMonth, int payType) {
		Message m = new Message();
		m.what = HANDLER_SDK_PAYMULTI;
		Bundle bundle = new Bundle();
		bundle.putInt("goodsIndex", goodsIndex);
		bundle.putFloat("money", money);
		bundle.putString("productName", productName);
		bundle.putString("innerOrder", innerOrder);
		bundle.putBoolean("isMonth", isMonth);
		bundle.putInt("payType", payType);

		m.setData(bundle);
		handler.sendMessage(m);			
	}
	
	/**
	 * The identify string is passed unchanged to UniSdk.metaMethod on the handler's thread.
	 */
	public static void sdkMetaMethod(String identify) {
		Message m = new Message();
		m.what = HANDLER_SDK_META;
		Bundle bundle = new Bundle();
		bundle.putString("identify", identify);
		m.setData(bundle);
		handler.sendMessage(m);
	}
		
	/**
	 * The text goes as the message object and is shown as a short Toast on the handler's thread.
	 */
	public static void showToast(String text) {
		Message m = new Message();
		m.what = HANDLER_SHOW_TOAST;
		m.obj = text;
		handler.sendMessage(m);		
	}
}
