/*
 * Tells the PlayerCallback that playback of the stored path ended, passing false; the finished
 * player is not released here.
 */
package com.allenia.dict.sdk.tool;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

// ---播放完成回调
class PlayerCompletionListener implements OnCompletionListener {
	private final PlayerCallback callback;

	private final String path;

	PlayerCompletionListener(PlayerCallback callback, String path) {
		this.callback = callback;
		this.path = path;
	}

	public void onCompletion(MediaPlayer mp) {
		callback.onPlayComplete(path, false);
	}

}
