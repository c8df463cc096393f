/*
 * When preparation ends, starts the player held in AudioPlayer.player rather than the mp argument,
 * then reports the start for the stored path.
 */
package com.allenia.dict.sdk.tool;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;

// ---開始播放回调
class PlayerPreparedListener implements OnPreparedListener {
	private final PlayerCallback callback;

	private final String path;

	PlayerPreparedListener(PlayerCallback callback, String path) {
		this.callback = callback;
		this.path = path;
	}

	public void onPrepared(MediaPlayer mp) {
		AudioPlayer.player.start();
		callback.onPlayStart(path, false);
	}

}
