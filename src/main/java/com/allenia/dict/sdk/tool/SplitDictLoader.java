/*
 * Loads a local split dictionary lazily on a background thread and uses it to split a query word
 * into a key and a weight. The dictionary and the loading flag are static, so every instance and
 * LoaderThread share them. ensureLoaded starts a LoaderThread only when nothing is loaded and
 * loading is not set, and split returns null until a load has succeeded. A load reuses an existing
 * allenia_split.dict or produces it from a compressed file, and a failed load deletes the .dict.
 */
package com.allenia.dict.sdk.tool;

import android.content.Context;

import cn.telleto.android.dcalc.LocalDict;

/**
 * 查询分词结果的词库載入器
 * <P>
 */
public class SplitDictLoader {
	/** 本模块打印出来的日志标签 */
	private static final String LOG_TAG = "AlleniaSplit";
	/** 本地词库的类型 */
	private static final int LOCAL_DICT_TYPE = 1;

	/** 本类的单例 */
	private static SplitDictLoader instance = null;
	
	/** 上下文对象 */
	private Context context = null;
	/** 本地词库 */
	private static LocalDict dict = null;
	/** 本地词库是否已经正在加载了 */
	static boolean loading = false;
	
	/** 分词文件的路径。如果该项为空串，那么用默认的分词词库。如果该项不为空，用此处指定的词库 */
	String splitFilePath = null;
	
	/**
	 * 获取本类单例
	 * <P>
	 * @param context 安卓上下文环境的对象
	 * <P>
	 * @return 本类单例
	 */
	public static SplitDictLoader getInstance(Context context, String splitFilePath) {
		// The first call fixes the context and path; later calls return that instance and ignore
		// their arguments.
		if (instance == null) {
			instance = new SplitDictLoader(context, splitFilePath);
		}
		return instance;
	}
	
	private SplitDictLoader(Context context, String splitFilePath) {
		this.context = context;
		this.splitFilePath = splitFilePath;
	}
	
	/**
	 * 确保分词词库已经載入了；未載入时在后台线程开始載入
	 * <P>
	 * @return 词库是否已经載入
	 */
	public boolean ensureLoaded() {
		if (dict != null) {
			// 分词已经加载过了
			return true;
		}
		if (!loading) {
			loading = true;
			Thread thread = new LoaderThread(this);
			thread.start();
		}
		// false means not ready yet: the caller gets no result now, and a later call returns true
		// once the thread has set dict.
		return false;
	}

	final boolean loadFromPath(String path) {
		if (dict != null) {
			// 分词已经加载过了
			return true;
		}
		// 开始加载分词词库
		LogUtil.warn(LOG_TAG, "loading allenia_split start...");
		LogUtil.warn(LOG_TAG, "splitFilePath: " + path);
		
		if (StringUtil.isEmpty(path)) {
			return false;
		}
		
		if (!DataManager.fileExists(path)) {
			return false;
		}
		// The compressed file name is whatever follows the last slash, and the .dict goes in the
		// same directory: for a/b/x.dgz that is a/b/allenia_split.dict. A path with no slash, or
		// one ending in a slash, gives false.
		int p = path.lastIndexOf("/");
		if (p == -1 || p == (path.length() - 1)) {
			return false;
		}
		String gzname = path.substring(p + 1);
		String dictname = "allenia_split.dict";
		String cikupath_sub = path.substring(0, p + 1);
		try {
			String dictpath = cikupath_sub +  dictname;
			// An existing allenia_split.dict is reused without decompressing again.
			if (!DataManager.fileExists(dictpath)) {
				dictpath = null;
				if (decompressDict(gzname, dictname, cikupath_sub)) {
					dictpath =  cikupath_sub +  dictname;
				}
			}
			if (dictpath != null) {
				// The dictionary is shared only once it is open. If it fails to open, the file is
				// deleted so the next attempt decompresses afresh.
				LocalDict opened = new LocalDict(LOCAL_DICT_TYPE);
				if (opened.a(dictpath, false)) {
					dict = opened;
				} else {
					DataManager.deleteFile(dictpath);
				}
			}
		} catch(Exception e) {
			LogUtil.logException(LOG_TAG, e);
			dict = null;
		} catch(Error e) {
			LogUtil.logException(LOG_TAG, e);
			dict = null;
		}
		// Unlike loadFromResources, this leaves the compressed source file at path in place.
		if (dict != null) {
			LogUtil.warn(LOG_TAG, "loading allenia_split succ!!!");
			return true;
		} else {
			LogUtil.warn(LOG_TAG, "loading allenia_split fail!!!");
			DataManager.deleteFile(cikupath_sub +  dictname);
			return false;
		}
	}
	
	final boolean loadFromResources() {
		if (dict != null) {
			// 分词已经加载过了
			return true;
		}
		
		// 开始加载分词词库
		LogUtil.info(LOG_TAG, "loading allenia_split start...");
		
		String gzname = "allenia_split.dgz";
		String dictname = "allenia_split.dict";
		String cikupath = DataManager.getCikuDir(context);
		
		try {
			String dictpath = cikupath +  dictname;
			// Only when no .dict exists is the .dgz copied in with copyAsset and then
			// decompressed; a failed copy or decompression leaves dictpath null and the load
			// fails.
			if (!DataManager.fileExists(dictpath)) {
				dictpath = null;
				if (DataManager.copyAsset(context, "allenia_sdk_res", gzname, cikupath)) {
					if (decompressDict(gzname, dictname, cikupath)) {
						dictpath =  cikupath +  dictname;
					}
				}
			}
			if (dictpath != null) {
				LocalDict opened = new LocalDict(LOCAL_DICT_TYPE);
				if (opened.a(dictpath, false)) {
					dict = opened;
				} else {
					DataManager.deleteFile(dictpath);
				}
			}
		} catch(Exception e) {
			LogUtil.logException(LOG_TAG, e);
			dict = null;
		} catch(Error e) {
			LogUtil.logException(LOG_TAG, e);
			dict = null;
		}
		// The copied .dgz is deleted whether or not the load succeeded, since a later load copies
		// it again.
		DataManager.deleteFile(cikupath +  gzname);
		if (dict != null) {
			LogUtil.warn(LOG_TAG, "loading allenia_split succ!!!");
			return true;
		} else {
			LogUtil.warn(LOG_TAG, "loading allenia_split fail!!!");
			DataManager.deleteFile(cikupath +  dictname);
			return false;
		}
	}
	
	private static boolean decompressDict(String gzname, String dictname, String basepath) {
		if (!StringUtil.isEmpty(gzname) && !StringUtil.isEmpty(dictname) && !StringUtil.isEmpty(basepath)) {
			String gpath = basepath + gzname;
			String dpath = basepath + dictname;
			// Any existing target is removed first, and removed again if LocalDict.a returns
			// false, so a failed call leaves no .dict behind; empty arguments give false without
			// touching any files.
			DataManager.deleteFile(dpath);
			boolean ret = LocalDict.a(gpath, dpath);
			if (!ret) {
				DataManager.deleteFile(dpath);
			}
			return ret;
		}
		return false;
	}
	
	/**
	 * 释放分词词库
	 * <P>
	 */
	public static void release() {
		try {
			if (dict != null) {
				dict.a();
				dict = null;
			}
		} catch(Exception e) {
			LogUtil.logException(LOG_TAG, e);
			dict = null;
		} catch(Error e) {
			LogUtil.logException(LOG_TAG, e);
			dict = null;
		}
		// Resetting loading lets the next ensureLoaded start a fresh load.
		loading = false;
	}

	/**
	 * 分析待查询的单词，拆分出最佳的分词结果
	 * <P>
	 * @param word 需要分词的单词
	 * @return  分词结果
	 */
	public AlleniaSplitResult split(String word) {
		if (StringUtil.isEmpty(word)) {
			return null;
		}
		// 确保分词词库已经載入了
		if (!ensureLoaded()) {
			// While the dictionary is not loaded this returns null; the first such call also
			// starts the loader.
			return null;
		}
		try {
			byte[] ret = dict.a(word);
			if (ret != null && ret.length > 0) {
				// 最后一个字节是权重
				int weight = ret[ret.length - 1] & 0xFF;
				// The text is decoded from the bytes before the last two; a result shorter than
				// two bytes throws, which is caught below and gives null.
				String splitword = new String(ret, 0, ret.length - 2, "UTF8");
				if (StringUtil.isEmpty(splitword)) {
					return null;
				} else {
					AlleniaSplitResult result = new AlleniaSplitResult();
					result.key = splitword;
					result.weight = weight;
					return result;
				}
			}
		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
		} catch (Error e) {
			LogUtil.logException(LOG_TAG, e);
		}
		return null;
	}

}
