/*
 * Drives the renderer, the GL view and the engine-facing JNI calls directly, then reads
 * engine.log, where each native call is a line with its arguments. Setup has already created the
 * surface at 1280x720, so each test starts with the engine running. Tests that need a fresh
 * activity call launch. Steps whose effect passes through the GL thread poll the log with awaitLog
 * before asserting.
 */
package com.milerix.FinaleOfThrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.milerix.FinaleOfThrone.malaysia.en.R;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Locale;

public class EngineTest extends GameTestBase {
	@Test
	public void renderLoopThrottlesFramesAndFollowsTheLifecycle() throws Exception {
		// A portrait size arrives after the 1280x720 one, and the check below shows it never
		// becomes a nativeResize.
		renderer.onSurfaceChanged(null, 720, 1280);
		// At 10 frames per second, the next drawn frame must block for at least the 150 ms the
		// timing check requires.
		JNI.SetFramePerSecond(10);
		renderer.onSurfaceCreated(null, null);
		long start = System.nanoTime();
		renderer.onDrawFrame(null);
		assertTrue(System.nanoTime() - start >= 150000000L);
		controller.pause();
		// Pause reaches the engine through the GL queue, so the log is polled instead of read at
		// once.
		awaitLog("nativeOnPause");
		controller.resume();
		// The log is read straight after resume, so only the sequence up to nativeOnPause is
		// asserted; anything resume queues may not have landed yet.
		String log = engineLog();
		assertFalse(log.contains("nativeResize 720 1280"));
		assertTrue(log.contains("nativeOnCreate\nnativeResize 1280 720\nnativeOnResume\nnativeRender\nnativeOnPause\n"));
	}

	@Test
	public void touchesReachTheEngineWithEveryPointer() throws Exception {
		View view = activity.findViewById(R.id.gl_surfaceview);
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		// The index bits mark pointer 1 as the one going down, and the event carries both
		// pointers.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 11, 21, 31, 41));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 11, 21));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 6));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 5, 6));
		// Each line is the pointer count, then the x values joined by commas, then the y values.
		// POINTER_UP on index 1 sends only the lifted pointer (1 31 41), and CANCEL is reported as
		// an up (1 5 6), so the test waits for that last line.
		assertTrue(awaitLog("nativeTouchUp 1 5 6").contains("nativeTouchDown 1 10 20\nnativeTouchDown 2 10,30 20,40\n"
				+ "nativeTouchMove 2 11,31 21,41\nnativeTouchUp 1 31 41\nnativeTouchUp 1 11 21\n"
				+ "nativeTouchDown 1 5 6\nnativeTouchUp 1 5 6\n"));
	}

	/**
	 * Builds an event from x,y pairs. The count is half the varargs length, so an odd trailing
	 * value is dropped, and pointer ids equal their index: (ACTION_MOVE, 11, 21, 31, 41) puts
	 * pointer 0 at 11,21 and pointer 1 at 31,41.
	 */
	private static MotionEvent touch(int action, int... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void accelerometerFeedsTheEngineWhileEnabledAndNotPaused() throws Exception {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is added before launch builds a fresh activity, so it exists when that
		// activity is created.
		shadowOf(sensors).addSensor(accelerometer);
		launch(20000);
		CrazyActivity.enableAccelerometer();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {1, 2, 3}).build());
		// The test sends 1, 2, 3; the engine gets x and y as sent and 0 as the third value.
		assertTrue(engineLog().contains("nativeOnSensorChanged 1 2 0\n"));
		controller.pause();
		// Pausing removes the listener, resuming adds it back while the sensor is enabled, and
		// disabling removes it.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		controller.resume();
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
		CrazyActivity.disableAccelerometer();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void deviceAndAppFactsForTheEngine() throws Exception {
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AOne/FinaleOfThrone/data/", JNI.GetRootPath());
		// This default comes back until a telephony id is set, and the new id shows only after
		// InitDeviceInfo runs again.
		assertEquals("02:00:00:00:00:00", JNI.GetDeviceId());
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("359881030314356");
		JNI.InitDeviceInfo();
		assertEquals("359881030314356", JNI.GetDeviceId());
		assertEquals(Locale.getDefault().getCountry(), JNI.GetCountry());
		assertEquals(Locale.getDefault().getLanguage(), JNI.GetLanguage());
		assertEquals(Build.MODEL, JNI.GetDeviceType());
		assertEquals("android" + Build.VERSION.RELEASE, JNI.GetDeviceOS());
		assertEquals(10001, JNI.getVersionCode());
		assertEquals("1.0.1", JNI.getVersionName());
		String log = engineLog();
		assertTrue(log.contains("nativeSetApkPath " + activity.getApplicationInfo().sourceDir + "\n"));
		assertTrue(log.contains("nativeSetFileDir " + activity.getFilesDir() + "\n"));
	}
}
