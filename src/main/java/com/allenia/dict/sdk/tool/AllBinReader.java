/*
 * Opens and checks a local binary lookup file, then answers per-word byte lookups from it with no
 * network access. The singleton from getInstance hands loading to AllBinLoaderThread. ensureLoaded
 * starts that thread once; load copies the file from assets if it is absent, opens it and runs
 * verifyHeader, which fixes the section offsets that lookup seeks by. The file handle and the
 * loading flag are static and shared by every caller, and close resets both, so the next lookup
 * starts a fresh load.
 */
package com.allenia.dict.sdk.tool;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * allenia_sdk_all.bin文件的读取和检索
 * 这个不涉及网络搜索，纯本地搜索。
 * 
 */
public class AllBinReader {
	private static final String LOG_TAG = "AlleniaAllBin";

	private static AllBinReader instance = null;

	private Context context = null;

	/**
	 * Shared handle that is non-null only while a file is open; close clears it again when the
	 * header check fails.
	 */
	private static RandomAccessFile file = null;

	private long fileSize = 0;

	private long headerSize = 0;

	/**
	 * verifyHeader sets this to 15 plus the first section length; lookup reads single-byte words
	 * from here up to dataStart.
	 */
	private long indexStart = 0;

	/**
	 * indexStart plus the second section length; lookup reads every other word from here up to
	 * fileSize.
	 */
	private long dataStart = 0;

	/**
	 * Keeps the first Context it is given; later calls return the same instance whatever context
	 * they pass.
	 */
	public static AllBinReader getInstance(Context context) {
		if (null == instance) {
			instance = new AllBinReader(context);
		}
		return instance;
	}

	/**
	 * ensureLoaded sets this before it starts the loader, and the loader thread or close clears
	 * it; while it is true, lookup returns 0.
	 */
	static boolean loading = false;

	private AllBinReader(Context context) {
		this.context = context;
	}

	public static void close() {
		if (null != file) {
			try {
				file.close();
			} catch (Exception e) {
				LogUtil.logException(LOG_TAG, e);
			}
			file = null;
		}
		loading = false;
	}

	private boolean ensureLoaded() {
		// The handle is ready only once the loader thread has verified the header and finished.
		if (null != file && !loading) {
			return true;
		}

		// 还没启动线程的情况下，启动线程去加载文件
		if (!loading) {
			// A load starts only when none is running and no ready handle exists, so a failed load
			// is retried on a later call; this call still returns false and its lookup gives 0.
			loading = true;

			// 启动一个线程去加载文件
			Thread currentThread = new AllBinLoaderThread(this);
			currentThread.start();
		}

		return false;
	}

	/**
	 * Runs on the loader thread and returns at once if a handle is already open; every failure
	 * path leaves file null, so a later ensureLoaded tries again.
	 */
	public void load() {
		if (null != file) {
			return;
		}

		LogUtil.debug(LOG_TAG, "load_allbin_file_handle()");

		fileSize = 0;
		headerSize = 0;
		indexStart = 0;
		dataStart = 0;

		String allBinFile = null;
		try {
			String cikuDir = DataManager.getCikuDir(context);
			if (StringUtil.isEmpty(cikuDir)) {
				return;
			}

			String fileName = "allenia_sdk_all.bin";
			allBinFile = cikuDir + fileName;

			if (!DataManager.fileExists(allBinFile)) {
				LogUtil.debug(LOG_TAG, "load_allbin_file_handle copyAssetFile ");
				boolean copyOk = DataManager.copyAsset(context, "allenia_sdk_res", fileName, cikuDir);
				if (!copyOk) {
					return;
				}
			}

			if (!DataManager.fileExists(allBinFile)) {
				return;
			}
			file = new RandomAccessFile(allBinFile, "r");

			if (!verifyHeader(file)) {
				LogUtil.debug(LOG_TAG, "allbin_file_handle load fail ");
				close();
				// Deleting the rejected file makes the next load copy it fresh from assets.
				DataManager.deleteFile(allBinFile);
			} else {
				LogUtil.debug(LOG_TAG, "allbin_file_handle load succ ");
			}

		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
			close();
			DataManager.deleteFile(allBinFile);
		}
	}

	// ===验证文件头是否OK
	private boolean verifyHeader(RandomAccessFile file) throws IOException, NoSuchAlgorithmException {
		// The 15-byte header is a 6-byte signature followed by three 3-byte section lengths.
		if (null == file) {
			return false;
		}

		long fileSize = file.length();
		// A file no longer than the header has no sections, so it is rejected.
		if (fileSize <= 15) {
			return false;
		}

		byte[] sig = new byte[6];
		int count = file.read(sig);
		if (count != 6) {
			return false;
		}

		// The signature must equal, ignoring case, the first 6 hex characters of an MD5 over every
		// byte after it with a fixed string appended.
		String signature = new String(sig);

		// ----md5校验
		MessageDigest md5Digest = MessageDigest.getInstance("MD5");
		int read = 0;
		byte[] buf = new byte[1024];
		while ((read = file.read(buf)) != -1) {
			md5Digest.update(buf, 0, read);
		}
		md5Digest.update("ALLBIN_SECRET_PLACEHOLDER".getBytes("utf-8"));
		byte[] sign = md5Digest.digest();
		String expectedHex = DataManager.bytesToHex(sign);
		expectedHex = expectedHex.substring(0, 6);

		if (!signature.equalsIgnoreCase(expectedHex)) {
			return false;
		}

		// 读取三段的长度，每段长度占3个字节
		file.seek(6);
		// Reading restarts at offset 6 because the digest loop consumed the file to its end.
		long indexLength = 0;
		long dataLength = 0;
		long symbolLength = 0;
		for (int i = 0; i < 3; i++) {
			int lb1 = file.read();
			int lb2 = file.read();
			int lb3 = file.read();
			// Big-endian 3-byte length: bytes 0x01 0x02 0x03 give 65536 + 512 + 3 = 66051.
			int len = ((lb1 << 16) + (lb2 << 8) + lb3);
			if (i == 0) {
				indexLength = len;
			} else if (i == 1) {
				dataLength = len;
			} else {
				symbolLength = len;
			}
		}

		// Each length must be positive and smaller than the whole file; the third length is only
		// checked here and is not stored.
		if (indexLength <= 0 || indexLength >= fileSize || dataLength <= 0 || dataLength >= fileSize || symbolLength <= 0 || symbolLength >= fileSize) {
			return false;
		}

		this.fileSize = fileSize;
		headerSize = 15; // 固定长度，15个字节
		// Example: indexLength 100 and dataLength 400 give indexStart 115 and dataStart 515.
		indexStart = headerSize + indexLength;
		dataStart = indexStart + dataLength;

		return true;
	}

	/**
	 * Returns the single byte stored for the word, 0 to 255. It returns 0 when the word is empty,
	 * the file is not ready, no id exists, the position leaves its section, or the read fails.
	 */
	public int lookup(String word) {
		if (StringUtil.isEmpty(word)) {
			return 0;
		}

		// 不存在文件对象
		if (!ensureLoaded()) {
			return 0;
		}

		AlleniaDict dict = AlleniaDict.getInstance(context);
		// The id from AlleniaDict.lookupId serves as a byte offset into the section chosen below.
		int wordOffset = dict.lookupId(word);
		if (wordOffset < 0) {
			return 0;
		}

		// 根据word类型确定seek读位置
		int seekPosition = 0;

		if (StringUtil.isSingleByte(word)) { // 单字节
			// With indexStart 115 and id 20 the byte at 135 is read; a position reaching dataStart
			// gives 0.
			seekPosition = (int) (indexStart + wordOffset);
			if (seekPosition >= dataStart) {
				return 0;
			}
		} else { // 多字节
			seekPosition = (int) (dataStart + wordOffset);
			if (seekPosition >= fileSize) {
				return 0;
			}
		}

		// 通过seek得到对应的分布位置
		int offset = 0;
		try {
			file.seek(seekPosition);
			offset = file.read();
		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
		}

		return offset;
	}

}
