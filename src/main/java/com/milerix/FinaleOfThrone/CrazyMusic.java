package com.milerix.FinaleOfThrone;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Background music on one MediaPlayer. A path names a file in the unpacked data folder; playing
 * another path replaces the current player.
 */
public class CrazyMusic {
	private static final String TAG = "CrazyMusic";

	private MediaPlayer mBackgroundMediaPlayer;
	private String mCurrentPath;
	private boolean mIsPaused;
	/**
	 * Kept across players, so each new player starts at this volume.
	 */
	private float mVolume = 0.5f;

	public CrazyMusic(Context context) {
	}

	public void preloadBackgroundMusic(String path) {
		// The same path keeps the current player, so preloading twice does not reload it.
		if (mCurrentPath == null || !mCurrentPath.equals(path)) {
			end();
			mBackgroundMediaPlayer = createMediaPlayer(path);
			// On failure the path stays null, so the next call tries the file again.
			if (mBackgroundMediaPlayer != null) {
				mCurrentPath = path;
			}
		}
	}

	public void playBackgroundMusic(String path, boolean isLoop) {
		preloadBackgroundMusic(path);
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.setLooping(isLoop);
			// Playing the current path again restarts it from the beginning.
			mBackgroundMediaPlayer.seekTo(0);
			mBackgroundMediaPlayer.start();
			mIsPaused = false;
		}
	}

	/**
	 * Releases the player; the next play loads the music again.
	 */
	public void stopBackgroundMusic() {
		end();
	}

	public void pauseBackgroundMusic() {
		if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
			mBackgroundMediaPlayer.pause();
			mIsPaused = true;
		}
	}

	public void resumeBackgroundMusic() {
		// Only music paused here resumes; stopped or never-started music stays silent.
		if (mBackgroundMediaPlayer != null && mIsPaused) {
			mBackgroundMediaPlayer.start();
			mIsPaused = false;
		}
	}

	public void rewindBackgroundMusic() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.seekTo(0);
			mBackgroundMediaPlayer.start();
			mIsPaused = false;
		}
	}

	public boolean isBackgroundMusicPlaying() {
		return mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying();
	}

	public float getBackgroundVolume() {
		return mVolume;
	}

	public void setBackgroundVolume(float volume) {
		// Stored even when there is no player, for the next one.
		mVolume = volume;
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.setVolume(volume, volume);
		}
	}

	/**
	 * Releases the player and forgets its path, so any music can be played again afterwards.
	 */
	public void end() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.release();
		}
		mBackgroundMediaPlayer = null;
		mCurrentPath = null;
		mIsPaused = false;
	}

	/**
	 * Returns a prepared player for the file, or null when it cannot be played.
	 */
	private MediaPlayer createMediaPlayer(String path) {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			// prepare() loads synchronously on the calling thread.
			player.prepare();
			player.setVolume(mVolume, mVolume);
		} catch (Exception e) {
			Log.e(TAG, "cannot play " + path, e);
			player.release();
			return null;
		}
		return player;
	}
}
