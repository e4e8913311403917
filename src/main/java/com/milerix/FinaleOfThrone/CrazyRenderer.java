/*
 * Drives the native game engine from a GLSurfaceView. Each frame calls JNI.Render and then sleeps
 * to hold a target rate, which the static setFrame or setAnimationInterval sets. Surface creation
 * starts the engine the first time and resumes it afterwards. The handle* methods pass pause,
 * touch, key and text input to JNI unchanged.
 */
package com.milerix.FinaleOfThrone;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CrazyRenderer implements GLSurfaceView.Renderer { 

	private long last;
	private static final long NANOSECONDSPERSECOND = 1000000000L;
	private static final long NANOSECONDSPERMILLISECOND = 1000000;

	public static int FRAMEPERSECOND = 60;
	public static boolean bExit = false;
	/**
	 * Frame period in nanoseconds; at 60 fps this is 16,666,666.
	 */
	private static long animationInterval = (long) ((1.0 / FRAMEPERSECOND) * NANOSECONDSPERSECOND);
	
	public static void setFrame(int nFrame){
		FRAMEPERSECOND = nFrame;
		animationInterval = (long) ((1.0 / FRAMEPERSECOND) * NANOSECONDSPERSECOND);
	}
	@Override
	public void onDrawFrame(GL10 gl) {

		long now = System.nanoTime();
		long interval = now - last;
		JNI.Render();
		// The sleep is twice the remaining time: at 60 fps with 10 ms since the last frame,
		// (16,666,666 - 10,000,000) * 2 / 1,000,000 = 13 ms.
		if (interval < animationInterval) {
			try {

				// Throttle to the target frame rate
				Thread.sleep((animationInterval - interval) * 2
						/ NANOSECONDSPERMILLISECOND);

			} catch (Exception e) {

			}
		}
		last = now;
		// bExit is checked only after the frame is rendered, and JNI.onDestroy ends the whole
		// process.
		if(bExit)
		{
			JNI.onDestroy();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {

		Log.i("CrazyRenderer", "onSurfaceChanged=========w,h");
		// Only landscape or square sizes reach the engine; portrait sizes are ignored.
		if (w >= h) {

			JNI.onResize(w, h);

		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		Log.i("CrazyRenderer", "onSurfaceChanged=========EGLConfig");
		// isInitActivity is set by JNI.Init, so a recreated surface resumes the engine instead of
		// creating it again.
		if (!JNI.isInitActivity) {
			// 初始化Activity
			JNI.Init();
			JNI.onCreate();
		}else {
			Log.i("CrazyRenderer", "JNI.onResume();=========EGLConfig");
			JNI.onResume();
		}
		last = System.nanoTime();

	}

	public void handleOnPause() {
		Log.i("CrazyRenderer", "On Pause");
		JNI.onPause();
	}

	public void handleOnResume() {
		Log.i("CrazyRenderer", "On Resume");

	}

	public void handleTouchDown(int num, int[] x, int[] y) {

		JNI.OnTouchDown(num, x, y);
	}

	public void handleTouchUp(int num,  int[] x, int[] y) {

		
		JNI.OnTouchUp(num, x, y);
	}

	public void handleTouchMove(int num, int[] x, int[] y) {

	
		JNI.OnTouchMove(num, x, y);
	}

	public void handleKeyDown(int keyCode) {

		JNI.onKeyDown(keyCode);

	}
	
	public static void setAnimationInterval(double interval) {
		animationInterval = (long) (interval * NANOSECONDSPERSECOND);
	}
	public String getContentText(){
		return JNI.getContentText();
	}
	public void setContentText(String pText) {
		JNI.setContentText(pText);
	}
	public void handleInsertText(String pText){
		Log.i("CrazyRenderer","gl renederer handle insert text");
		JNI.handleInsertText(pText);
	}
	public void handleDeleteBackward(){
		JNI.handleDeleteBackward();
	}
}
