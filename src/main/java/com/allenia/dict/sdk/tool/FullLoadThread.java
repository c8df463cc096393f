/*
 * Loads both dictionaries in turn on a background thread, holding the shared loading flag
 * meanwhile.
 */
package com.allenia.dict.sdk.tool;

class FullLoadThread extends Thread {
	final AlleniaDict owner;

	FullLoadThread(AlleniaDict ref) {
		owner = ref;
	}

	@Override
	public void run() {
		AlleniaDict.loading = true;
		owner.loadEc();
		owner.loadCe();
		AlleniaDict.loading = false;
	}
}
