package com.allenia.dict.sdk.tool;

class CeLoadThread extends Thread {
	final AlleniaDict owner;

	CeLoadThread(AlleniaDict ref) {
		owner = ref;
	}

	@Override
	public void run() {
		// ensureCeLoaded has set it before the start already.
		AlleniaDict.loading = true;
		owner.loadCe();
		AlleniaDict.loading = false;
	}
}
