/*
 * Drives back-key handling, the web view, the text-entry keyboard, message boxes and the website
 * exit through the activity and the engine's static calls. It checks dialogs, views, the input
 * method and engine.log.
 */
package com.milerix.FinaleOfThrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.milerix.FinaleOfThrone.malaysia.en.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class UiTest extends GameTestBase {
	/**
	 * One ACTION_DOWN back event shared by the tests; onKeyDown receives it together with the back
	 * key code.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Test
	public void backAsksToExitAndOkEndsTheEngine() throws Exception {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit Game?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A second exit request while the first dialog is up shows no new dialog.
		CrazyActivity.showExitMessageBox("Tip", "Exit Game?");
		idle();
		assertSame(dialog, ShadowDialog.getLatestDialog());
		// The exit takes effect on the next frame: that frame renders, then the engine is
		// destroyed and the process is killed.
		renderer.onDrawFrame(null);
		assertTrue(engineLog().endsWith("nativeRender\nnativeOnDestroy\n"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void webViewBackGoesBackThenReturnsToAWorkingGame() throws Exception {
		JNI.GotoWebView("https://news.studio.example/");
		idle();
		// The web view replaces the game as the first content child, and the engine is paused.
		assertSame(CrazyPanda.webView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals("https://news.studio.example/", shadowOf(CrazyPanda.webView).getLastLoadedUrl());
		assertTrue(engineLog().endsWith("nativeOnPause\n"));
		shadowOf(CrazyPanda.webView).setCanGoBack(true);
		// With history, the back key goes back in the web view; without history, the game returns
		// and resumes.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals(1, shadowOf(CrazyPanda.webView).getGoBackInvocations());
		shadowOf(CrazyPanda.webView).setCanGoBack(false);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(engineLog().endsWith("nativeOnResume\n"));

		// The text field must work again after leaving the web view.
		JNI.setContentText("Hero");
		CrazyGLSurfaceView.openIMEKeyboard();
		idle();
		EditText field = activity.findViewById(R.id.textField);
		assertEquals("Hero", field.getText().toString());
	}

	@Test
	public void keyboardOpensWithTheEngineTextKeepsTheByteLimitAndCloses() throws Exception {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		EditText field = activity.findViewById(R.id.textField);
		JNI.setContentText("hi");
		CrazyGLSurfaceView.openIMEKeyboard();
		idle();
		assertEquals("hi", field.getText().toString());
		assertTrue(shadowOf(imm).isSoftInputVisible());
		// With a limit of 4, appending two CJK characters to hi keeps only the first one, and the
		// kept text is sent to the engine.
		CrazyGLSurfaceView.setTextLimitNum(4);
		field.append("\u4e2d\u6587");
		assertEquals("hi\u4e2d", field.getText().toString());
		assertTrue(awaitLog("nativeInsertText hi\u4e2d\n").contains("nativeInsertText hi\u4e2d\n"));
		CrazyGLSurfaceView.closeIMEKeyboard();
		idle();
		assertFalse(shadowOf(imm).isSoftInputVisible());

		// Fills the field and selects all of it, from 0 to 4 for Lord.
		CrazyGLSurfaceView.openIMEKeyboardSelectAll("Lord");
		idle();
		assertEquals("Lord", field.getText().toString());
		assertEquals(0, field.getSelectionStart());
		assertEquals(4, field.getSelectionEnd());
	}

	@Test
	public void engineAsksForMessageBoxesAndToasts() {
		CrazyActivity.showMessageBox("Tip", "Saved");
		CrazyActivity.showToast("Level up");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Saved", shadowOf(dialog).getMessage().toString());
		// OK dismisses the box without finishing the activity, unlike the exit box.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		assertEquals("Level up", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gotoWebsiteOpensTheBrowserAndEndsTheGame() {
		JNI.GotoWebsite("https://www.studio.example/");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.studio.example/", intent.getDataString());
		// Opening the site also clears the static activity reference and kills the process.
		assertNull(CrazyPanda.activity_);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
