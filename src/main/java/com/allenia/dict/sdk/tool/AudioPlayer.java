/*
 * Plays one audio file at a time through a single shared MediaPlayer and reports progress to a
 * PlayerCallback through the three listener classes. play releases any earlier player first, then
 * prepares the new one asynchronously; playback starts in PlayerPreparedListener.
 */
package com.allenia.dict.sdk.tool;

import android.media.MediaPlayer;

import java.io.FileInputStream;

public class AudioPlayer {
	static MediaPlayer player = null;

	public static boolean isPlaying() {
		if (null != player && player.isPlaying()) {
			return true;
		}
		return false;
	}

	/**
	 * True means preparation began, not that sound is playing; a missing file or a bad source
	 * returns false.
	 */
	public static boolean play(String path, PlayerCallback callback) {
		try {
			stop();

			player = new MediaPlayer();
			// The player keeps its own copy of the descriptor, so the stream is closed at once.
			try (FileInputStream in = new FileInputStream(path)) {
				player.setDataSource(in.getFD());
			}
			player.prepareAsync();

			player.setOnPreparedListener(new PlayerPreparedListener(callback, path));
			player.setOnCompletionListener(new PlayerCompletionListener(callback, path));
			player.setOnErrorListener(new PlayerErrorListener(callback, path));
		} catch (Exception e) {
			LogUtil.logException("AudioPlayer", e);
			return false;
		}

		return true;
	}

	public static void stop() {
		if (isPlaying()) {
			player.stop();
		}

		if (null != player) {
			player.release();
		}
		player = null;
	}

}
