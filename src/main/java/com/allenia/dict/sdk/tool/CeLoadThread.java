package com.allenia.dict.sdk.tool;

class CeLoadThread extends Thread {
	final AlleniaDict owner;

	CeLoadThread(AlleniaDict ref) {
		owner = ref;
	}

	@Override
	public void run() {
		// Set here because ensureCeLoaded starts this thread without setting it.
		AlleniaDict.loading = true;
		owner.loadCe();
		AlleniaDict.loading = false;
	}
}
