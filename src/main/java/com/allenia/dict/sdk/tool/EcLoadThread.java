/*
 * Runs loadEc off the caller's thread, then clears the shared loading flag.
 */
package com.allenia.dict.sdk.tool;

class EcLoadThread extends Thread {
	final AlleniaDict owner;

	EcLoadThread(AlleniaDict ref) {
		owner = ref;
	}

	@Override
	public void run() {
		owner.loadEc();
		AlleniaDict.loading = false;
	}
}
