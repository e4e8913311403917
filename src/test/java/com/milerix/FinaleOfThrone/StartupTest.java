/*
 * Checks what startup leaves behind and which path it takes. A first run unpacks the data, a later
 * run skips the unpack, and a repeat unpack happens when appinfo.ini names another platform. It
 * also checks the dialogs for low space and missing storage. The last two tests call Unzip.unzip
 * on small archives built in the cache directory.
 */
package com.milerix.FinaleOfThrone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.milerix.FinaleOfThrone.malaysia.en.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StartupTest extends GameTestBase {
	/**
	 * The same folder JNI.GetRootPath returns, without the trailing slash.
	 */
	private final File data = new File(Environment.getExternalStorageDirectory(), "AOne/FinaleOfThrone/data");

	@Test
	public void firstRunUnpacksDataShowsTheGameAndSavesTheVersion() throws Exception {
		// Written by the unpack that setup waited for.
		assertEquals("platformId=1;\n", new String(Files.readAllBytes(new File(data, "appinfo.ini").toPath())));
		assertTrue(new File(data, "UI/Cover/share.j").length() > 0);
		assertNotNull(activity.findViewById(R.id.gl_surfaceview));
		assertEquals(10001, PreferenceManager.getDefaultSharedPreferences(activity).getInt("version_code", 0));
		// The resize comes through the GL queue, so the log is polled for it.
		assertTrue(awaitLog("nativeResize").contains("nativeOnCreate\nnativeResize 1280 720\n"));
	}

	@Test
	public void laterRunShowsTheGameAtOnce() {
		// The data and saved version are already in place from setup, so this second launch shows
		// the GL view with no progress text.
		launch(20000);
		assertNotNull(activity.findViewById(R.id.gl_surfaceview));
		assertNull(activity.findViewById(R.id.textViewContent));
	}

	@Test
	public void otherPlatformIdUnpacksAgainWithProgress() throws Exception {
		// A different id, with no trailing newline, makes the data on storage count as another
		// platform's.
		Files.write(new File(data, "appinfo.ini").toPath(), "platformId=7;".getBytes());
		launch(20000);
		TextView percent = activity.findViewById(R.id.textViewContent);
		assertEquals("0%", percent.getText().toString());
		// The handler adds the percent sign to the text it is sent.
		CrazyPanda.handler.sendMessage(Message.obtain(null, CrazyPanda.HANDLER_SHOW_PROGRESS, "50"));
		idle();
		assertEquals("50%", percent.getText().toString());
		awaitUnpack();
		assertNotNull(activity.findViewById(R.id.gl_surfaceview));
		assertTrue(CheckPlatformId.isIdEqual());
	}

	@Test
	public void tooLittleSpaceIsReported() throws Exception {
		// Removes the version_code saved during setup's run.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
		// 1000 free blocks of 4096 bytes is 4,096,000 bytes, against 81,920,000 for the usual
		// 20000.
		launch(1000);
		awaitLog("nativeSetFileDir");
		// Polls for the dialog for at most 100 rounds of 20 ms.
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			idle();
			Thread.sleep(20);
		}
		assertEquals("Not enough memory left in SD Card. Please try again later!",
				shadowMessage(ShadowAlertDialog.getLatestAlertDialog()));
		assertFalse(CrazyPanda.isUnpackOver);
	}

	@Test
	public void noStorageEndsTheGame() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Built directly instead of through launch, which would mount storage again.
		CrazyPanda panda = Robolectric.buildActivity(CrazyPanda.class).create().start().resume().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Did not detect any SD Card, game will terminate!", shadowMessage(dialog));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(panda.isFinishing());
	}

	@Test
	public void unzipExtractsInsideTheFolderWithProgress() throws Exception {
		File zip = new File(activity.getCacheDir(), "pack.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("pack/"));
			out.putNextEntry(new ZipEntry("pack/a.txt"));
			out.write("hello".getBytes());
			// This name climbs out of dst; written as it stands, it would land in the cache
			// directory as evil.txt.
			out.putNextEntry(new ZipEntry("../evil.txt"));
			out.write("x".getBytes());
		}
		File dst = new File(activity.getCacheDir(), "out");
		dst.mkdirs();
		// Reset so the expected 5 reflects this archive alone.
		Unpacker.fileCount = 0;
		Unzip.unzip(zip.getPath(), dst.getPath() + "/");
		assertEquals("hello", new String(Files.readAllBytes(new File(dst, "pack/a.txt").toPath())));
		assertFalse(new File(activity.getCacheDir(), "evil.txt").exists());
		assertEquals(5, Unpacker.fileCount);
	}

	@Test
	public void unzipCutShortFailsAndTheNextRunWritesTheWholeFile() throws Exception {
		// Seeded random bytes barely compress, so cutting the archive in half ends it inside the
		// entry's data.
		byte[] content = new byte[20000];
		new Random(1).nextBytes(content);
		File zip = new File(activity.getCacheDir(), "pack.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("b.bin"));
			out.write(content);
		}
		File cut = new File(activity.getCacheDir(), "cut.zip");
		byte[] whole = Files.readAllBytes(zip.toPath());
		Files.write(cut.toPath(), Arrays.copyOf(whole, whole.length / 2));
		File dst = new File(activity.getCacheDir(), "out");
		dst.mkdirs();
		assertFalse(Unzip.unzip(cut.getPath(), dst.getPath() + "/"));
		// After the failed run, the same dst still gets the whole file.
		assertTrue(Unzip.unzip(zip.getPath(), dst.getPath() + "/"));
		assertArrayEquals(content, Files.readAllBytes(new File(dst, "b.bin").toPath()));
	}

	private static String shadowMessage(AlertDialog dialog) {
		return org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
	}
}
