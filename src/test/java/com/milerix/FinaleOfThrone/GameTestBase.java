package com.milerix.FinaleOfThrone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.milerix.FinaleOfThrone.malaysia.en.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts the game the way Android does: storage mounted with room to spare, CrazyPanda through
 * create, start and resume, the unpack finished, and the GL host's part played (surface created,
 * 1280x720). The engine stand-in's engine.log tells what reached the engine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected ActivityController<CrazyPanda> controller;
	protected CrazyPanda activity;
	protected CrazyRenderer renderer;

	@Before
	public void startGame() throws Exception {
		// 20000 free 4096-byte blocks come to 81,920,000 bytes.
		launch(20000);
		awaitUnpack();
		// The renderer is read by reflection from the view's field "mRender". Renaming that field
		// breaks every test.
		renderer = ReflectionHelpers.getField(activity.findViewById(R.id.gl_surfaceview), "mRender");
		// Created before changed, as a GL host would. The resize then reaches the engine as 1280
		// 720.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1280, 720);
	}

	/**
	 * Mounts storage with the given free 4096-byte blocks and builds CrazyPanda, after clearing
	 * the game's static state that an earlier test left.
	 */
	protected void launch(int freeBlocks) {
		CrazyPanda.isUnpackOver = false;
		Unpacker.isUnpackOver = false;
		CrazyPanda.isInWebView = false;
		JNI.isInitActivity = false;
		CrazyRenderer.bExit = false;
		// Restores 60 so a lower rate set by an earlier test does not slow this one.
		CrazyRenderer.setFrame(60);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Total, free and available block counts are all set to the same number.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), freeBlocks, freeBlocks, freeBlocks);
		controller = Robolectric.buildActivity(CrazyPanda.class).create().start().resume();
		activity = controller.get();
	}

	protected void awaitUnpack() throws InterruptedException {
		// Up to 500 rounds of 20 ms sleep, so at least 10 s. If the unpack never ends it returns
		// quietly and callers fail on their own asserts.
		for (int i = 0; i < 500 && !CrazyPanda.isUnpackOver; i++) {
			idle();
			Thread.sleep(20);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String engineLog() throws Exception {
		File log = new File(activity.getFilesDir(), "engine.log");
		// A missing log reads as "", so contains() checks fail rather than throw.
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
	}

	/**
	 * Runs the main looper until engine.log holds the text (calls queued to the GL thread land
	 * later), for five seconds at most; returns the log.
	 */
	protected String awaitLog(String text) throws Exception {
		// Returns the log even when the text never shows up, so callers must still assert on it.
		for (int i = 0; i < 250 && !engineLog().contains(text); i++) {
			idle();
			Thread.sleep(20);
		}
		return engineLog();
	}
}
