/*
 * Calls the engine's Goto entry points, the activity's Facebook hooks and the Weibo listener
 * directly, then checks engine.log and the latest alert dialog. Share texts carry System.nanoTime,
 * so each test's text is new. The one exception is the test that repeats a text on purpose to get
 * the too-often message.
 */
package com.milerix.FinaleOfThrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.facebook.Session;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.weibo.sdk.android.WeiboDialogError;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * Facebook, Weibo and Weixin sign-in and share, from the calls the engine and the SDKs make to
 * what reaches the engine.
 */
public class SocialTest extends GameTestBase {
	@Test
	public void facebookLoginHandsTheTokenToTheEngine() throws Exception {
		// The flag is set before each login attempt, the second one included.
		CrazyPanda.bButtonLogin = true;
		activity.onLoadFacebook();
		idle();
		Session first = Session.getActiveSession();
		String log = engineLog();
		assertTrue(log.contains("nativeUniSdkSetParam token " + first.getAccessToken() + "\n"));
		assertTrue(log.contains("nativeFacebookLoginFinished " + first.getAccessToken() + "\n"));
		assertTrue(log.contains("nativeUniSdkLoginCallBack true\n"));

		// Clearing the account closes the session, and the next login must open a new session
		// whose token reaches the engine.
		activity.onClearAccount();
		assertTrue(first.isClosed());
		CrazyPanda.bButtonLogin = true;
		activity.onLoadFacebook();
		idle();
		assertNotSame(first, Session.getActiveSession());
		assertTrue(engineLog().contains("nativeFacebookLoginFinished " + Session.getActiveSession().getAccessToken() + "\n"));
	}

	@Test
	public void facebookShareTellsTheEngine() throws Exception {
		JNI.GotoShareFacebook("Won the throne", "http://share.studio.example", "http://share.studio.example/p.png");
		idle();
		assertTrue(engineLog().contains("nativeFacebookShareFinished\n"));
	}

	@Test
	public void weiboLoginHandsTheTokenToTheEngine() throws Exception {
		JNI.GotoSinaWeibo();
		idle();
		assertTrue(engineLog().contains("nativeSetSinaWeiboToken " + JNI.mAccessToken.getToken() + "\n"));
		// Both entry points must lead to the same token line.
		JniCall.GotoSinaWeibo();
		idle();
		assertTrue(engineLog().contains("nativeSetSinaWeiboToken " + JNI.mAccessToken.getToken() + "\n"));
	}

	@Test
	public void weiboAuthCancelAndErrorShowMessageBoxes() {
		new AuthDialogListener().onCancel();
		idle();
		assertEquals("Auth cancel", dialogMessage());
		new AuthDialogListener().onError(new WeiboDialogError("denied"));
		idle();
		assertEquals("Auth error : denied", dialogMessage());
	}

	@Test
	public void weiboShareTellsTheEngineTheShareType() throws Exception {
		JNI.GotoShareSinaWeibo("Won " + System.nanoTime(), 3);
		idle();
		assertTrue(engineLog().contains("nativeSetShareWeiboSuccess 3\n"));
	}

	@Test
	public void weiboShareOfTheSameTextAgainShowsTooOften() throws Exception {
		String text = "Again " + System.nanoTime();
		JNI.GotoShareSinaWeibo(text, 3);
		idle();
		JNI.GotoShareSinaWeibo(text, 3);
		idle();
		assertEquals("微博发送过于频繁，请稍后再试！", dialogMessage());
		// split with -1 keeps trailing empty pieces, so pieces minus one counts occurrences: one
		// success gives two pieces, which yields 1.
		assertEquals(1, engineLog().split("nativeSetShareWeiboSuccess", -1).length - 1);
	}

	@Test
	public void weiboShareWithoutPictureReachesNothing() throws Exception {
		// The picture comes from the unpack, so the delete must succeed before the share can be
		// tried without it.
		assertTrue(new File(Environment.getExternalStorageDirectory(), UniSdk.sdkResPath() + "UI/Cover/share.j").delete());
		JNI.GotoShareSinaWeibo("No picture " + System.nanoTime(), 3);
		idle();
		assertFalse(engineLog().contains("nativeSetShareWeiboSuccess"));
	}

	@Test
	public void weixinShareGoesToChatThenTimelineAndSuccessReachesTheEngine() throws Exception {
		// Cleared so the Weixin API is not carried over from an earlier test.
		JNI.weixinApi = null;
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(weChat);
		JNI.GotoShareWeixin("Join me", 7);
		idle();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent.getIntExtra("scene", -1));
		// Same app, but GotoShareFriend targets the timeline instead of a chat.
		JNI.GotoShareFriend("Join me", 8);
		idle();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, shadowOf(activity).getNextStartedActivity().getIntExtra("scene", -1));
		JNI.GotoShareWeixinSuccess();
		idle();
		// The success reports 8, the type of the last share made.
		assertTrue(engineLog().contains("nativeSetShareWeiboSuccess 8\n"));
	}

	@Test
	public void weixinShareWithoutTheAppSaysNotInstalled() {
		JNI.weixinApi = null;
		JNI.GotoShareWeixin("Join me", 7);
		idle();
		assertEquals("您尚未安装微信！", dialogMessage());
		// Without the app, no intent is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Returns the message of the newest alert dialog, so a test must have shown one first.
	 */
	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
