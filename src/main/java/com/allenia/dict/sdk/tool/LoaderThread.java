/*
 * Loads the split dictionary off the calling thread, from bundled resources when the owner has no
 * file path, otherwise from that path.
 */
package com.allenia.dict.sdk.tool;

class LoaderThread extends Thread {
	final SplitDictLoader owner;
	LoaderThread(SplitDictLoader owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void run() {
		if (StringUtil.isEmpty(owner.splitFilePath)) {
			owner.loadFromResources();
		} else {
			owner.loadFromPath(owner.splitFilePath);
		}
		// Cleared after success or failure, so a failed load lets a later ensureLoaded call start
		// a new thread.
		SplitDictLoader.loading = false;
	}
}
