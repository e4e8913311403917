/*
 * An activity that hosts the game view and loads the native libraries. It drives first-run
 * unpacking, a Facebook login and share flow, and lifecycle forwarding. onCreate checks for an SD
 * card. Then checkFirstRun either shows the GL layout at once or starts unpacking with a progress
 * dialog, and the handler shows the layout when HANDLER_PROGRESS_OVER arrives. Facebook work runs
 * through static flags: onLoadFacebook and onFacebookShare set them, and requestCallback reads and
 * clears them once the Graph "me" request returns. Lifecycle calls are passed on to the GL view
 * when it exists, and to UiLifecycleHelper and Chartboost.
 */
package com.milerix.FinaleOfThrone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.milerix.FinaleOfThrone.malaysia.en.R;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CrazyPanda extends CrazyActivity 
{
/**
 * Set in onCreate; the dialog callbacks and static helpers reach the activity through it.
 */
public static CrazyPanda activity_;
/**
 * Assigned in onCreate, so a message sent before then has no handler to receive it.
 */
public static Handler handler;
private CrazyGLSurfaceView mGlView = null;
private static final boolean isFocusUnpack = false;
public static boolean isUnpackOver = false;
/**
 * While true, the back key steps back through webView instead of going to the game.
 */
public static boolean isInWebView = false;
public final boolean isUseSDCard = true;
public static WebView webView = null;
/**
 * These codes share numbers with the keyboard codes in CrazyGLSurfaceView, but they go to a
 * separate handler, so the two sets never meet.
 */
public static final int HANDLER_SHOW_PROGRESS = 2;
public static final int HANDLER_PROGRESS_OVER = 3;
public static final int HANDLER_NO_ENOUGH_SPACE = 4;
/**
 * Set by onLoadFacebook and cleared by requestCallback, so each login request is acted on once.
 */
private static boolean bRequesting = false;
public static boolean bButtonLogin = false;
public static boolean bSwitchLogin = false;
private UiLifecycleHelper uiHelper;
public static boolean bShare = false;
/**
 * Share content is held here between onFacebookShare and the login callback that posts it.
 */
public static String description="";
public static String link="";
public static String picture="";

static
{
	// Both libraries load when the class is loaded, before any native method can be called.
	System.loadLibrary("openal");
	System.loadLibrary("CrazyPanda"); 

}

protected void onCreate(Bundle savedInstanceState)
{
    Log.i("CrazyPanda","onCreate");
    super.onCreate(savedInstanceState);
    String packageName = getApplication().getPackageName();
    super.setPackageName(packageName);
    activity_ = this;
    
    InitWebView();
    
    handler = new Handler()
    {
    	@Override
        public void handleMessage(Message msg)
    	{
    		Log.i("CrazyPanda","message what:"+msg.what+", message info:"+msg.obj);
    		switch(msg.what){
    		case HANDLER_SHOW_PROGRESS:
    		{
    		    String percentString = (String)msg.obj;
    		    // The percent arrives as a decimal string, so "42" becomes 42; text that is not a
    		    // number throws NumberFormatException.
    		    int percent = Integer.parseInt(percentString);
    		    setProgressDialogPercent(percent);
    		}
    		break;
    		case HANDLER_PROGRESS_OVER:
                {
                    // When unpacking ends, the game layout is shown and the current version code
                    // is stored, so checkFirstRun skips unpacking on later launches until the
                    // version or platform id changes.
                    isUnpackOver = true;
                    setContentView(R.layout.main);
                    mGlView = findViewById(R.id.gl_surfaceview);
                    mGlView.setTextField(findViewById(R.id.textField));
                    
                    // update version code
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity_);
                    SharedPreferences.Editor editor = settings.edit(); 
                    editor.putInt("version_code", getVersionCode());
                    
                    editor.commit();
                    
                }
    		break;
    		case HANDLER_NO_ENOUGH_SPACE:
    		    activity_.ShowAlertDialog("Not enough memory left in SD Card. Please try again later!");    		    
    		    break;
    		}
    	}

    	};
    	
    	
    	//facebook start
    	// Made before the storage check, so onResume and onPause find it even when the dialog
    	// below ends the game.
    	uiHelper = new UiLifecycleHelper(this, statusCallback);
    	uiHelper.onCreate(savedInstanceState);
    	
    	// Without an SD card a dialog that finishes the activity is shown.
    	if ( !Unpacker.isSDCardAvailable() )
    	{
    	    ShowAlertDialog("Did not detect any SD Card, game will terminate!");
    	}
    	else
    	{
    	    // checkFirstRun returns false when no unpacking is needed, and the layout is shown at
    	    // once; when it returns true, the layout waits for HANDLER_PROGRESS_OVER.
    	    if ( !checkFirstRun() )
    	    {
    		setContentView(R.layout.main);
    		mGlView = findViewById(R.id.gl_surfaceview);
    		mGlView.setTextField(findViewById(R.id.textField));
    	    }
    	    
    	    // Chartboost is started only when a card is present, but onStart, onResume, onPause,
    	    // onStop and onDestroy call it in every case.
    	    Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
    		Chartboost.setLoggingLevel(CBLogging.Level.ALL);
    		Chartboost.onCreate(this);
    	}
   
}

public void logKeyHash() 
{
    try {
        // For each signing certificate of the named package, a SHA digest is logged in Base64; a
        // missing package or algorithm logs nothing.
        PackageInfo info = getPackageManager().getPackageInfo("com.milerix.FinaleOfThrone.malaysia.en", PackageManager.GET_SIGNATURES);
        for (Signature signature : info.signatures) {
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
        }
    } catch (PackageManager.NameNotFoundException e) {
 
    } catch (NoSuchAlgorithmException e) {
 
    }
}


public void ShowAlertDialog(String text)
{
    // Pressing OK and cancelling both finish the activity, so any message shown here ends the
    // game.
    Dialog dialog_ = new AlertDialog.Builder(this)
    .setTitle("Tip")
    .setMessage(text)
    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) 
        {
            CrazyPanda.activity_.finish();
        }
    })
    .setOnCancelListener(new DialogInterface.OnCancelListener() 
    {
        @Override
        public void onCancel(DialogInterface dialog) 
        {
            CrazyPanda.activity_.finish();
        }    	
    })
    .create();
    dialog_.show();      
}

public void gotoGame91()
{
     // Unlike gotoGame, this leaves mGlView and the text field as they were.
     setContentView(R.layout.main);
}

private void InitWebView()
{
    // Built once in onCreate, with JavaScript enabled and MyWebViewClient handling navigation.
    webView = new WebView(this);
    webView.getSettings().setJavaScriptEnabled(true); 
    webView.setWebViewClient(new MyWebViewClient());
}

public void gotoGame()
{
    
    setContentView(R.layout.main);
    
    // The newly inflated layout holds a new GL view, so mGlView and its text field are bound
    // again.
    mGlView = findViewById(R.id.gl_surfaceview);
    mGlView.setTextField(findViewById(R.id.textField));
    
}

protected void onStart()
{
	super.onStart();
	Chartboost.onStart(this);
	Log.i("", "");
	
}

@Override
protected void onResume() 
{
    Log.i("CrazyPanda","onResume");
    super.onResume();
    // mGlView is still null without an SD card or during unpacking, so the GL view is not resumed
    // then.
    if (mGlView != null) 
    {
    	mGlView.onResume();
    }
    
    
	// Logs 'install' and 'app activate' App Events.
	AppEventsLogger.activateApp(this,"YOUR_FACEBOOK_APP_ID");
    
	Session session = Session.getActiveSession();

	// A session that is already open or closed on resume goes through the state handler again; an
	// open one triggers a new "me" request.
	if (session != null && (session.isOpened() || session.isClosed())) {
        onSessionStateChange(session, session.getState(), null);
    }
	
	uiHelper.onResume();
	
	Chartboost.onResume(this);
	
}

@Override
protected void onPause() 
{
     Log.i("CrazyPanda","onPause");
     super.onPause();
     if (mGlView != null) 
     {
    	 mGlView.onPause();
     }
     
     AppEventsLogger.deactivateApp(this);
     uiHelper.onPause();
     
     Chartboost.onPause(this);
     
}

protected void onStop()
{
	Log.i("CrazyPanda","onStop");
	super.onStop();
	Chartboost.onStop(this);
}

@Override
public void onDestroy() {
    super.onDestroy();
    
    uiHelper.onDestroy();
    Chartboost.onDestroy(this);
}

@Override
protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    uiHelper.onSaveInstanceState(outState);
   
}

private Session.StatusCallback statusCallback = new Session.StatusCallback()
{
    @Override
    public void call(Session session, SessionState state, Exception exception)
    {
        onSessionStateChange(session, state, exception);
    }
};

/**
 * It acts only for a non-null user while bRequesting is set. It hands the access token to the
 * native side first. A button login then sends HANDLE_CALL_FACEBOOK_LOGIN to the GL view handler
 * and reports success. A pending share opens the feed dialog. A switch login sends the same
 * message but does not report success.
 */
private Request.GraphUserCallback requestCallback = new Request.GraphUserCallback() 
{
    @Override
    public void onCompleted(GraphUser user, Response response) 
    {
        if (user != null) 
        {
        	if (bRequesting) 
        	{
				bRequesting = false;
				JNI.nativeUniSdkSetParam("token", Session.getActiveSession().getAccessToken());
				if (bButtonLogin) 
				{
					Log.i("CrazyPanda","FB1");
					bButtonLogin = false;
					Message msg_ = new Message();
					msg_.what = JNI.HANDLE_CALL_FACEBOOK_LOGIN;
					msg_.obj = Session.getActiveSession().getAccessToken();
					// CrazyGLSurfaceView.handler is static, so a game view must have been built
					// for this to be delivered.
					CrazyGLSurfaceView.handler.sendMessage(msg_);
					
					JNI.nativeUniSdkLoginCallBack(true);
					
				}
				if (bShare) {
					bShare = false;
					shareLinkWithFacebook(description, link, picture);
				}
				
				// Switch login sends the same login message as button login but does not call
				// the login callback.
				if ( bSwitchLogin )
				{
				    bSwitchLogin = false;
				    Message msg_ = new Message();
					msg_.what = JNI.HANDLE_CALL_FACEBOOK_LOGIN;
					msg_.obj = Session.getActiveSession().getAccessToken();
					CrazyGLSurfaceView.handler.sendMessage(msg_);
				}
			}
        	
        }
    }
};

private void onSessionStateChange(Session session, SessionState state, Exception exception) 
{
	 // Only an open state starts the "me" request; a closed state does nothing.
	 if (state.isOpened()) 
	 {
		 if (session != null && session.isOpened()) 
		 {
			
			 Request request = Request.newMeRequest(session, requestCallback);
			 request.executeAsync();
			
		 }
	 } 
	 else if ( state.isClosed())
	 {
        
	 }
}

public void onLoadFacebook()
{
	// Each of the three branches passes statusCallback, so the state change that follows leads to
	// the "me" request and then to requestCallback.
	bRequesting = true;
	Session session = Session.getActiveSession();
	if (session.isOpened()) 
	{
		if (!session.isClosed()) 
		{
			System.out.println("facebookLoginopenForRead1");
			Session.openActiveSession(this, true, statusCallback);
			
		}
        
	} 
	else if (!session.isOpened() && !session.isClosed()) 
	{
		System.out.println("facebookLoginopenForRead2");
		session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
		
    } 
	else 
	{
    	System.out.println("facebookLoginopenForRead3");
    	Session.openActiveSession(this, true, statusCallback);
    }
	
	
}

public void onFacebookShare(String description,String link,String picture)
{
	CrazyPanda.description = description;
	CrazyPanda.link = link;
	CrazyPanda.picture = picture;
	// The login flags are cleared, so after login only the share runs.
	bShare = true;
	bButtonLogin = false;
	
	bSwitchLogin = false;
	
	onLoadFacebook();
}

public void shareLinkWithFacebook(String description,String link,String picture) {
    Bundle params = new Bundle();
    // Name and caption are fixed; only description, link and picture come from the caller.
    params.putString("name", "FinaleOfThrone");
    params.putString("caption", "Love power more than beauty");
    params.putString("description", description);
    params.putString("link", link);
    params.putString("picture", picture);

   Session session = Session.getActiveSession();
   WebDialog feedDialog = new WebDialog.FeedDialogBuilder(this,
            session, params).setOnCompleteListener(new WebDialog.OnCompleteListener() {
                @Override
                public void onComplete(Bundle values, FacebookException error) 
                {
                    if (error == null) 
                    {
                        // when the story is posted, notify the native side
                        final String postId = values.getString("post_id");
                        // The native side hears of a share only when there is no error and a
                        // post_id comes back.
                        if (postId != null) 
                        {
                        	JNI.nativeFacebookShareFinished();
                        } 
                    }
                }

				
            }).build();
    
    feedDialog.show();
	
}

public void onClearAccount()
{
	Session session = Session.getActiveSession(); 
    // Closes the active session and clears its stored token.
    session.closeAndClearTokenInformation();
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event)
{
    // The checks run in order. The back key in the web view comes first. Then the GL view's own
    // handling, which only takes the back key. Then an exit prompt when no GL view exists. Any key
    // left unhandled while mGlView is null is still consumed.
    boolean isHandledKey = true;
	if (keyCode == KeyEvent.KEYCODE_BACK && isInWebView)
	{
	    if (webView.canGoBack())
	    {
	        webView.goBack();
	    }
	    else
	    {
	        isInWebView = false;
            // Once the web view has no history left, back returns to a fresh game layout and tells
            // the native side to resume.
            gotoGame();
            JNI.onResume();
	    }
	    
	}
    else if (mGlView != null && mGlView.onKeyDown(keyCode, event)) {
        return true;
    }
    else if (mGlView == null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN )
    {
    	showExitMessageBox("Tip", "Exit Game?");
    	return true;
    }
    else if (mGlView != null)
        isHandledKey = super.onKeyDown(keyCode, event);
    
    return isHandledKey;
    
}

public boolean onTouchEvent(MotionEvent event) 
{
    // Touches are consumed while no game view exists, such as during unpacking.
    if (mGlView == null) 
    {
    	return true;
    }
    else 
    {
    	return super.onTouchEvent(event);
    }
}

protected void onActivityResult(int requestCode, int resultCode, Intent data) 
{
    super.onActivityResult(requestCode, resultCode, data);
    // Results go to the Facebook helper and to UniSdk, so both login flows can finish.
    uiHelper.onActivityResult(requestCode, resultCode, data);
    UniSdk.getInstance().onActivityResult(requestCode, resultCode, data);
}

private Unpacker unpacker = null;

private UnpackerDialog unpackerDialog=null;
private ProgressDialog progressDialog=null;
private boolean checkFirstRun()
{
    boolean isFirstRun = false; 
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
    CheckPlatformId.setAssetManager(this);
    // A stored code of 0 never equals a real version code, so a fresh install with version 5 gives
    // 0 != 5 and unpacks.
    int saved_code = settings.getInt("version_code", 0);
    int current_code = getVersionCode();
	// A stored code of 0 means no earlier run.
	if (saved_code != current_code
        	|| !CheckPlatformId.isIdEqual())
	{
	    showProgressDialog();
	    unpackOnSDCard();
	    isFirstRun = true;
	    
	}
	return isFirstRun;
}

protected void unpackOnSDCard()
{
    // The card is checked again here because unpacking writes to it.
    if( !Unpacker.isSDCardAvailable() )
    {
        showMessageBox("Error!", "No SD card detected, game will exit!");
        JNI.isInitActivity =true;
    }
    else
    {
        unpacker = new Unpacker(this);
    }
    
}

private void showProgressDialog()
{
    unpackerDialog = new UnpackerDialog(this);
    unpackerDialog.setPercent(0);
}

public void setProgressDialogPercent(int percent)
{

    // The dialog exists only once unpacking has started; progress updates before that are ignored.
    if (unpackerDialog != null)
    {
        unpackerDialog.setPercent(percent);
    }
}

}
