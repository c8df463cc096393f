/*
 * Reports a playback error for the stored path; returning true marks it handled, so MediaPlayer
 * does not also call the completion listener.
 */
package com.allenia.dict.sdk.tool;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;

class PlayerErrorListener implements OnErrorListener {
	private final PlayerCallback callback;

	private final String path;

	PlayerErrorListener(PlayerCallback callback, String path) {
		this.callback = callback;
		this.path = path;
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		callback.onPlayError(path, false);
		return true;
	}

}
