/*
 * Registers fake media for the game's music paths with Robolectric's ShadowMediaPlayer and drives
 * CrazyActivity's background-music calls. It advances the main looper's clock so a track can end
 * or loop.
 */
package com.milerix.FinaleOfThrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

public class MusicTest extends GameTestBase {
	@Test
	public void backgroundMusicFollowsTheEngine() {
		String theme = JNI.GetRootPath() + "music/theme.mp3";
		String battle = JNI.GetRootPath() + "music/battle.mp3";
		// Without registered info the shadow player cannot prepare a source. 1000 gives each track
		// a one-second length, and 0 means no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(theme), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(battle), new ShadowMediaPlayer.MediaInfo(1000, 0));
		CrazyActivity.preloadBackgroundMusic(theme);
		CrazyActivity.playBackgroundMusic(theme, true);
		CrazyActivity.setBackgroundMusicVolume(0.3f);
		assertEquals(0.3f, CrazyActivity.getBackgroundMusicVolume(), 0);
		// Three seconds outlast the one-second track, so the theme still playing here shows that
		// it loops.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(CrazyActivity.isBackgroundMusicPlaying());
		CrazyActivity.pauseBackgroundMusic();
		assertFalse(CrazyActivity.isBackgroundMusicPlaying());
		CrazyActivity.resumeBackgroundMusic();
		assertTrue(CrazyActivity.isBackgroundMusicPlaying());

		CrazyActivity.playBackgroundMusic(battle, false);
		// The battle track does not loop, so it has ended after three seconds, and rewind starts
		// it again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(CrazyActivity.isBackgroundMusicPlaying());
		CrazyActivity.rewindBackgroundMusic();
		assertTrue(CrazyActivity.isBackgroundMusicPlaying());
		CrazyActivity.stopBackgroundMusic();
		assertFalse(CrazyActivity.isBackgroundMusicPlaying());

		CrazyActivity.playBackgroundMusic(theme, false);
		CrazyActivity.endBackgroundMusic();
		assertFalse(CrazyActivity.isBackgroundMusicPlaying());
		// endBackgroundMusic does not block a later play call.
		CrazyActivity.playBackgroundMusic(battle, false);
		assertTrue(CrazyActivity.isBackgroundMusicPlaying());
	}

	@Test
	public void missingMusicPlaysNothing() {
		// No media info is registered for this path, so nothing plays.
		CrazyActivity.playBackgroundMusic(JNI.GetRootPath() + "music/none.mp3", true);
		assertFalse(CrazyActivity.isBackgroundMusicPlaying());
	}
}
