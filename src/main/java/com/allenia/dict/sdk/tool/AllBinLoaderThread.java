/*
 * Runs AllBinReader.load on its own thread, then clears the shared loading flag so later lookups
 * can use the opened file.
 */
package com.allenia.dict.sdk.tool;

class AllBinLoaderThread extends Thread {

	final AllBinReader owner;

	AllBinLoaderThread(AllBinReader owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.load();
		// 加载完成后标记
		owner.loading = false;
	}

}
