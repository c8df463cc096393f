/*
 * Looks up words in two shared static LocalDict objects: words that pass StringUtil.isSingleByte
 * go to the one built with type 2, all others to the one built with type 3. Each is opened from a
 * .dict file in the DataManager.getCikuDir directory, unpacked from a .dgz asset when the file is
 * absent. Lookups never wait for loading: ensureEcLoaded and ensureCeLoaded start a background
 * thread and report false, so a lookup on a cold start gives null or -1 and a later one succeeds.
 * One loading flag, shared with the thread classes, stops new loads from starting while it is set.
 */
package com.allenia.dict.sdk.tool;

import android.content.Context;

import cn.telleto.android.dcalc.LocalDict;

public class AlleniaDict {
	private static final String TAG = "AlleniaCiku";
	private static final int EC_TYPE = 2;
	private static final int CE_TYPE = 3;

	private static AlleniaDict instance = null;
	private static LocalDict ecDict = null;
	private static LocalDict ceDict = null;
	/**
	 * Covers a load of either dictionary, so while it is true ensureEcLoaded, ensureCeLoaded and
	 * preload start nothing; the load threads clear it when they finish.
	 */
	static boolean loading = false;

	private Context context = null;

	/**
	 * The context of the first call is kept for all later loads; contexts passed afterwards are
	 * ignored.
	 */
	public static AlleniaDict getInstance(Context context) {
		if (instance == null) {
			instance = new AlleniaDict(context);
		}
		return instance;
	}

	/**
	 * Both fields end up null even when the call on a dictionary throws, and loading is cleared,
	 * so the next ensure call starts a fresh load.
	 */
	public static void release() {
		try {
			if (ecDict != null) {
				ecDict.a();
				ecDict = null;
			}
			if (ceDict != null) {
				ceDict.a();
				ceDict = null;
			}
		} catch (Exception e) {
			LogUtil.logException(TAG, e);
			ecDict = null;
			ceDict = null;
		} catch (Error e) {
			LogUtil.logException(TAG, e);
			ecDict = null;
			ceDict = null;
		}
		loading = false;
	}

	/**
	 * Paths are joined by plain concatenation, so dir must end with a separator. The target is
	 * deleted first and again on failure, so loadEc and loadCe never find a partial .dict and
	 * reuse it.
	 */
	private static boolean unpackDict(String dgz_name, String dict_name, String dir) {
		boolean succ = false;
		if (StringUtil.isEmpty(dgz_name) || StringUtil.isEmpty(dict_name) || StringUtil.isEmpty(dir)) return succ;

		String src_path = dir + dgz_name;
		String dst_path = dir + dict_name;
		DataManager.deleteFile(dst_path);
		succ = LocalDict.a(src_path, dst_path);
		if (!succ) {
			DataManager.deleteFile(dst_path);
		}
		return succ;
	}

	private AlleniaDict(Context ctx) {
		context = ctx;
	}

	/**
	 * The headword is the text before the first tab of the lookup result, e.g. "apple\t..." gives
	 * "apple"; -1 means no result, no tab, the dictionary still loading, or an error.
	 */
	public int lookupId(String word) {
		String line = lookup(word);
		if (StringUtil.isEmpty(line)) return -1;

		int index = line.indexOf('\t');
		if (-1 == index) return -1;
		word = line.substring(0, index);

		// 0.判断是否是单字节字符串
		try {
			if (StringUtil.isSingleByte(word)) {
				if (ensureEcLoaded()) {
					return ecDict.b(word);
				}
			}

			else {
				if (ensureCeLoaded()) {
					return ceDict.b(word);
				}
			}
		} catch (Exception e) {
			LogUtil.logException(TAG, e);
		} catch (Error e) {
			LogUtil.logException(TAG, e);
		}
		return -1;
	}

	public String lookup(String word) {
		if (StringUtil.isEmpty(word)) return null;

		// 0.判断是否是单字节字符串
		try {
			if (StringUtil.isSingleByte(word)) {
				if (ensureEcLoaded()) {
					return lookupEc(word);
				}
			}

			else {
				if (ensureCeLoaded()) {
					return lookupCe(word);
				}
			}
		} catch (Exception e) {
			LogUtil.logException(TAG, e);
		} catch (Error e) {
			LogUtil.logException(TAG, e);
		}
		return null;
	}

	/**
	 * An entry starting with '#' is read as a number, e.g. "#12" gives 12, and the text stored
	 * under that number is returned as is; any other entry comes back as word, tab, entry, the
	 * layout lookupId splits. Bytes use the platform default charset.
	 */
	private String lookupEc(String word) {
		try {
			byte[] explain_bytes = ecDict.f(word);
			if (null == explain_bytes || 0 == explain_bytes.length) return null;

			String explain = new String(explain_bytes);
			if (StringUtil.isEmpty(explain)) return null;

			if (explain.startsWith("#")) {
				int id = Integer.parseInt(explain.substring(1));
				byte[] bytes = ecDict.d(id);
				if (null == bytes || 0 == bytes.length) return null;

				String exp = new String(bytes);
				if (StringUtil.isEmpty(exp)) return exp;

				return exp;
			} else {
				return word + "\t" + explain;
			}
		} catch (Exception e) {
			LogUtil.logException(TAG, e);
		} catch (Error e) {
			LogUtil.logException(TAG, e);
		}
		return null;
	}

	/**
	 * Unlike lookupEc, the stored text is returned without the word in front.
	 */
	private String lookupCe(String word) {
		try {
			byte[] bytes = ceDict.a(word);
			if (null == bytes || 0 == bytes.length) return null;
			return new String(bytes);
		} catch (Exception e) {
			LogUtil.logException(TAG, e);
		} catch (Error e) {
			LogUtil.logException(TAG, e);
		}
		return null;
	}

	/**
	 * True only once the dictionary is open; otherwise it starts EcLoadThread unless a load is
	 * running and returns false at once. Setting loading before start keeps a second call from
	 * starting another thread.
	 */
	public boolean ensureEcLoaded() {
		if (ecDict != null) {
			return true;
		}
		if (loading) {
			return false;
		}

		loading = true;
		new EcLoadThread(this).start();
		return false;
	}

	public boolean ensureCeLoaded() {
		if (ceDict != null) {
			return true;
		}
		if (loading) {
			return false;
		}

		loading = true;
		new CeLoadThread(this).start();
		return false;
	}

	/**
	 * With sync the caller's thread does both loads; otherwise FullLoadThread does. If one
	 * dictionary is already open, its load method returns at once.
	 */
	public void preload(boolean sync) {
		boolean loaded = ecDict != null && ceDict != null;
		if (loaded || loading) return;

		if (sync) {
			loading = true;
			loadEc();
			loadCe();
			loading = false;
		} else {
			new FullLoadThread(this).start();
		}
	}

	/**
	 * Every Exception and Error is caught and logged, so a failed load leaves ecDict null instead
	 * of throwing.
	 */
	final void loadEc() {
		if (ecDict != null) return;

		LogUtil.info(TAG, "loading allenia_sdk_ec start...");
		String dgz_name = "allenia_sdk_ec.dgz";
		String dict_name = "allenia_sdk_ec.dict";
		String haiciciku_path = DataManager.getCikuDir(context);
		String ec_path = null;

		try {
			ec_path = haiciciku_path + dict_name;
			// An existing .dict is reused; only when it is missing is the .dgz copied from the
			// allenia_sdk_res assets and unpacked.
			if (!DataManager.fileExists(ec_path)) {
				ec_path = null;
				if (DataManager.copyAsset(context, "allenia_sdk_res", dgz_name, haiciciku_path)) {
					if (unpackDict(dgz_name, dict_name, haiciciku_path)) {
						ec_path = haiciciku_path + dict_name;
					}
				}
			}

			if (ec_path != null) {
				// Shared only once open. A file that fails to open is deleted, so the next load
				// unpacks a fresh copy.
				LocalDict opened = new LocalDict(EC_TYPE);
				if (opened.a(ec_path, false)) {
					ecDict = opened;
				} else {
					DataManager.deleteFile(ec_path);
				}
			}
		} catch (Exception e) {
			LogUtil.logException(TAG, e);
			ecDict = null;
		} catch (Error e) {
			LogUtil.logException(TAG, e);
			ecDict = null;
		}

		DataManager.deleteFile(haiciciku_path + dgz_name);
		if (ecDict != null) {
			LogUtil.warn(TAG, "loading allenia_sdk_ec succ!!!");
		} else {
			LogUtil.warn(TAG, "loading allenia_sdk_ec fail!!!");
			// This also covers the exception paths, so the next load starts again from the asset.
			DataManager.deleteFile(haiciciku_path + dict_name);
		}
	}

	final void loadCe() {
		if (ceDict != null) return;

		LogUtil.info(TAG, "loading allenia_sdk_ce start...");
		String dgz_name = "allenia_sdk_ce.dgz";
		String dict_name = "allenia_sdk_ce.dict";
		String haiciciku_path = DataManager.getCikuDir(context);
		String ce_path = null;

		try {
			ce_path = haiciciku_path + dict_name;
			if (!DataManager.fileExists(ce_path)) {
				ce_path = null;
				if (DataManager.copyAsset(context, "allenia_sdk_res", dgz_name, haiciciku_path)) {
					if (unpackDict(dgz_name, dict_name, haiciciku_path)) {
						ce_path = haiciciku_path + dict_name;
					}
				}
			}

			if (ce_path != null) {
				LocalDict opened = new LocalDict(CE_TYPE);
				if (opened.a(ce_path, false)) {
					ceDict = opened;
				} else {
					DataManager.deleteFile(ce_path);
				}
			}
		} catch (Exception e) {
			LogUtil.logException(TAG, e);
			ceDict = null;
		} catch (Error e) {
			LogUtil.logException(TAG, e);
			ceDict = null;
		}

		DataManager.deleteFile(haiciciku_path + dgz_name);
		if (ceDict != null) {
			LogUtil.warn(TAG, "loading allenia_sdk_ce succ!!!");
		} else {
			LogUtil.warn(TAG, "loading allenia_sdk_ce fail!!!");
			DataManager.deleteFile(haiciciku_path + dict_name);
		}
	}
}
