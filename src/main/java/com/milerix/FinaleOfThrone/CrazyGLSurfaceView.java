/*
 * A GLSurfaceView that runs a CrazyRenderer and hands it touches, pause and resume, and text edits
 * through queueEvent, so the renderer is only called on the GL thread. Its static handler runs on
 * the thread that built the view. The handler opens and closes the soft keyboard on the attached
 * CrazyEditText and routes the JNI message codes to JNI static methods. Each initView overwrites
 * the static mainView, handler and textInputWraper, so the static helpers act on the view built
 * last. Keyboard messages do nothing until setTextField has attached a field.
 */
package com.milerix.FinaleOfThrone;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.weibo.sdk.android.Oauth2AccessToken;

public class CrazyGLSurfaceView extends GLSurfaceView 
{
	/**
	 * Made in initView, and only called from runnables given to queueEvent.
	 */
	private CrazyRenderer mRender;
	/**
	 * Stays null until setTextField is called; while it is null, the open and close keyboard
	 * messages are ignored.
	 */
	public CrazyEditText mTextField;
	
	/**
	 * Registered as the field's editor-action listener and also as its text-change listener; the
	 * handler detaches it while it changes the text itself.
	 */
	private static TextInputWraper textInputWraper;
	
	/**
	 * Set at the end of initView, so the static helpers need a view to have been built first.
	 */
	private static CrazyGLSurfaceView mainView;
	
    public static Handler handler;

    /**
     * Editbox
     */
    public static final int HANDLER_OPEN_IME_KEYBOARD = 2;
    public static final int HANDLER_CLOSE_IME_KEYBOARD = 3;
    /**
     * Handled by the same case as HANDLER_OPEN_IME_KEYBOARD, with extra steps that select the
     * whole text.
     */
    public static final int HANDLER_OPEN_IME_KEYBOARD_SELECT_ALL = 20001;

	public static String inputTextString;
	
    public CrazyGLSurfaceView(Context context) 
    {
        super(context);
        
        this.initView();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
        super.surfaceChanged(holder, format, w, h);
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        Surface surface = holder.getSurface();
        // An invalid surface is not passed on to GLSurfaceView.
        if (surface.isValid()) {
            super.surfaceCreated(holder);
        }
    }
    
    public CrazyGLSurfaceView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        this.initView();
    }
    
    protected void initView()
    {
    	// setRenderer must come before any queueEvent, onPause or onResume call, because
    	// GLSurfaceView starts its GL thread here.
    	mRender = new CrazyRenderer();  	
    	setFocusableInTouchMode(true);
        
    	setRenderer(mRender);
    	
    	textInputWraper = new TextInputWraper(this);
    	
        // The no-argument Handler binds to the Looper of the thread running initView, so every
        // case below runs on that thread.
        handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case HANDLER_OPEN_IME_KEYBOARD_SELECT_ALL:
				case HANDLER_OPEN_IME_KEYBOARD:
					// A field that refuses focus gets neither new text nor the keyboard.
					if (null != getTextField() && 
						getTextField().requestFocus()) {
						// The watcher is removed while the field is cleared and filled with
						// msg.obj, so this seeded text is not reported as typing; it is added back
						// afterwards.
						getTextField().removeTextChangedListener(textInputWraper);
						getTextField().setText("");
						getTextField().append((String) msg.obj);
						getTextField().addTextChangedListener(textInputWraper);
						InputMethodManager imm = (InputMethodManager) mainView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(getTextField(), 0);
						// In the select-all variant the text is set again, now with the watcher
						// attached, and then all of it is selected.
						if (msg.what == HANDLER_OPEN_IME_KEYBOARD_SELECT_ALL) {
							getTextField().setText((String)msg.obj);
							mTextField.selectAll();
						}
						Log.i("CrazyGLSurfaceView","show soft input");
					}
					break;
				case HANDLER_CLOSE_IME_KEYBOARD:
					if (null != getTextField()) {
						// Detaching the watcher stops later edits from reaching the renderer once
						// the keyboard is hidden.
						getTextField().removeTextChangedListener(textInputWraper);
						InputMethodManager imm = (InputMethodManager) mainView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getTextField().getWindowToken(), 0);
						Log.i("CrazyGLSurfaceView","hide soft input");
					}
					break;
				// Each case casts msg.obj to the type its JNI method takes; a sender that puts in
				// another type causes a ClassCastException here.
				case JNI.HANDLE_CALL_SINA_WEIBO:
					JNI.CallSinaWeibo();
					break;
				case JNI.HANDLE_CALL_BACK_SINA_WEIBO:
					JNI.setCallWebCallback((Oauth2AccessToken)msg.obj);
					break;
				case JNI.HANDLE_CALL_QQ:
					JNI.CallQQLogin();
					break;
				case JNI.HANDLE_CALL_BACK_QQ:
					JNI.setSinaWeiboToken((String) msg.obj);
					break;
				case JNI.HANDLE_CALL_ALIX:
					JNI.CallAlixPay();
					break;
				case JNI.HANDLE_CALL_UNIONPAY:
					JNI.CallUnionPay();
					break;
				case JNI.HANDLE_CALL_WEBVIEW:
					JNI.CallWebView((String) msg.obj);
					break;
				case JNI.HANDLE_SHARE_SINA_WEIBO:
					JNI.ShareSinaWeibo((Oauth2AccessToken) msg.obj);
					break;
				// The chat and timeline shares take one path; the message code itself is passed on so
				// the native side can tell them apart.
				case JNI.HANDLE_CALL_WEIXIN:
				case JNI.HANDLE_CALL_FRIEND:
					JNI.ShareWeixin((String) msg.obj, msg.what);
					break;
				case JNI.HANDLE_SHARE_SINA_WEIBO_SUCCESS:
				case JNI.HANDLE_SHARE_WEIXIN_SUCCESS:
					JNI.setShareWeiboSuccess();
					break;
				case JNI.HANDLE_CALL_FACEBOOK:
					// The Facebook share reads its three strings from the message Bundle, not from
					// msg.obj, and needs the UniSdk activity to be a CrazyPanda.
					CrazyPanda panda = (CrazyPanda)UniSdk.getInstance().getActivity();
					panda.onFacebookShare(msg.getData().getString("description"),
										  msg.getData().getString("link"),
										  msg.getData().getString("picture"));
					break;
				case JNI.HANDLE_CALL_FACEBOOK_LOGIN:
					Log.i("JNI","HANDLE_CALL_FACEBOOK_LOGIN");
					JNI.nativeFacebookLoginFinished((String)msg.obj);
					break;
					
				}
			}
		};
        mainView = this;
	}
    
    @Override
	public void onPause()
    {
        // The renderer hears about the pause on the GL thread; on resume, the GL thread is resumed
        // first and then the event is queued.
        queueEvent(new Runnable() 
        {
        	public void run() 
        	{
        		mRender.handleOnPause();	
        	}
        });        
    	super.onPause();
    }
    
    @Override
	public void onResume()
    {
    	super.onResume();
        queueEvent(new Runnable() 
        {
        	public void run() 
        	{
        		mRender.handleOnResume();	
        	}
        });        
    }

    @Override
	public boolean onTouchEvent(MotionEvent event) 
	{
        // Pointer data is copied now because the runnables run later on the GL thread, after this
        // MotionEvent has been handed back to the system.
        final int pointerNumber = event.getPointerCount();
        final int[] ids = new int[pointerNumber];
        final int[] xs = new int[pointerNumber];
        final int[] ys = new int[pointerNumber];


        for (int i = 0; i < pointerNumber; i++) 
        {
          ids[i] = event.getPointerId(i);
          // Coordinates are cut down to whole pixels, so 12.8 becomes 12.
          xs[i] = (int) event.getX(i); 
          ys[i] = (int) event.getY(i);
        }

        // The mask strips the pointer index, so POINTER_DOWN and POINTER_UP match whichever finger
        // caused them. POINTER_UP sends only the lifted finger; every other event sends all current
        // pointers.
        switch (event.getAction()& MotionEvent.ACTION_MASK) 
        {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
        {
        	queueEvent(new Runnable() 
            {
            	public void run() 
            	{
            		mRender.handleTouchDown(pointerNumber,xs,ys);
            	}
            });
            break;
        }

        case MotionEvent.ACTION_MOVE:
        {
        	queueEvent(new Runnable() 
            {
            	public void run() 
            	{
            		mRender.handleTouchMove(pointerNumber,xs,ys);
            	}
            });
            break;
        }

          case MotionEvent.ACTION_POINTER_UP:
          {
        	  // The action index picks out the lifted pointer: with two fingers down and the
        	  // second lifted, index is 1 and only xs[1], ys[1] go out, with a count of 1.
        	  final int index = event.getActionIndex();
        	  queueEvent(new Runnable() 
              {
              	public void run() 
              	{
              		mRender.handleTouchUp(1,new int[] {xs[index]},new int[] {ys[index]});
              	}
              });
              break;
          }

          // A cancelled gesture releases every pointer, as if all were lifted.
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
          {
        	  queueEvent(new Runnable() 
              {
              	public void run() 
              	{
              		mRender.handleTouchUp(pointerNumber,xs,ys);
              	}
              });
              break;
          }
        }

        // Every touch event is consumed, including action types that no case matches.
        return true;
	}

	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	 {
            boolean isHandledKey = false;
           // Only a back-key press is handled, by showing the exit prompt; every other key returns
           // false.
           if(keyCode == KeyEvent.KEYCODE_BACK && event != null && event.getAction() == KeyEvent.ACTION_DOWN )
           {
               
               CrazyPanda.showExitMessageBox("Tip", "Exit Game?");
               isHandledKey = true;
           }
           
           return isHandledKey;
	 }
	 
	 public TextView getTextField() {
		return mTextField;
	}
	
	 public void setTextField(CrazyEditText textView) {
		 mTextField = textView;
		// The listener is attached only when the field and the static wrapper both exist, and the
		// view then takes focus back from the field.
		if (mTextField != null && textInputWraper != null) {
			mTextField.setOnEditorActionListener(textInputWraper);
			mTextField.setMainView(this);
			this.requestFocus();
		}
	}
	/**
	 * forward @see CrazyRenderer.handleInsertText
	 * @param text
	 */
	 public void insertText(final String text)
	 {
		 queueEvent(new Runnable() {
			@Override
			public void run() {
				mRender.handleInsertText(text);
			}
		});
	 }

	 /**
	 * forward @see CrazyRenderer.handleDeleteBackward
	 */
	 public void deleteBackward() 
	 {
		 queueEvent(new Runnable() {
			@Override
			public void run() {
				mRender.handleDeleteBackward();
			}
		});
	 }
	 
	 public static void openIMEKeyboard()
	 {
		 Message msg = new Message();
		 msg.what = CrazyGLSurfaceView.HANDLER_OPEN_IME_KEYBOARD;
		 // The keyboard opens already filled with the renderer's current text.
		 msg.obj = mainView.getContentText();
		 handler.sendMessage(msg);
	 }
	 
	 public static void openIMEKeyboardSelectAll(String _text)
	 {
		 Message msg = new Message();
		 msg.what = HANDLER_OPEN_IME_KEYBOARD_SELECT_ALL;
		 msg.obj = _text;
		 handler.sendMessage(msg);
	 }
	 
	 private String getContentText()
	 {
		return mRender.getContentText();
	 }
	 
	 public static void closeIMEKeyboard()
	 {
		 Message msg = new Message();
		 msg.what = CrazyGLSurfaceView.HANDLER_CLOSE_IME_KEYBOARD;
		 handler.sendMessage(msg);
	 }
	 
	 public static void setTextLimitNum(int num) {
		 // The limit is written straight into the field, so setTextField must have run on mainView
		 // first.
		 mainView.mTextField.textLimitNum = num;
	 }

}
