/*
 * Receives audio start, completion and error events; the three player listener classes always pass
 * false as the flag.
 */
package com.allenia.dict.sdk.tool;

public interface PlayerCallback {
	void onPlayStart(final String audioPath, boolean playing);

	void onPlayComplete(final String audioPath, boolean completed);

	void onPlayError(final String audioPath, boolean error);
}
