/*
 * Keeps an English-Chinese (ec) and a Chinese-English (ce) LocalDict plus a companion bin file of
 * per-entry bytes, all in static fields shared by one lazily created instance. Callers get the
 * instance with getInstance, then call installAll (decompress the .dgz archives, open both
 * dictionaries, then open the bin file) or loadAll (reopen already decompressed .dict files)
 * before any lookup. Lookups send single-byte keys to the ec dictionary and other keys to the ce
 * dictionary. expandOrSplit builds on those lookups and on weights read from the bin file to pick
 * the word around a text position.
 */
package com.allenia.dict.sdk.tool;

import cn.telleto.android.dcalc.LocalDict;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalDictManager {
	
	private static final String LOG_TAG = "AlleniaCikuUtil";
	
	/**
	 * Passed to the LocalDict constructor by openDict when the ec dictionary is opened.
	 */
	private static final int EC_DICT_TYPE = 0x0b;
	private static final String EC_DGZ_FILE = "allenia_sdk_ec.dgz";
	private static final String EC_DICT_FILE = "allenia_sdk_ec.dict";
	/**
	 * Static so the static release() can clear it; one handle is shared by every caller of this
	 * class.
	 */
	private static LocalDict ecDict = null;
	
	private static final int CE_DICT_TYPE = 0x0c;
	private static final String CE_DGZ_FILE = "allenia_sdk_ce.dgz";
	private static final String CE_DICT_FILE = "allenia_sdk_ce.dict";
	private static LocalDict ceDict = null;

	private static final String ALL_BIN_FILE = "allenia_sdk_all.bin";
	/**
	 * Offsets below are set by verifyHeader: a 15-byte header, then the ec section from ecOffset,
	 * the ce section from ceOffset, the all section from allOffset up to fileLength. Example:
	 * lengths 100 and 200 give ecOffset 15, ceOffset 115, allOffset 315.
	 */
	private static RandomAccessFile binFile = null;
	private long fileLength = 0;
	private long ecOffset = 0;
	private long ceOffset = 0;
	private long allOffset = 0;
		
	/**
	 * Only the dirPath of the first successful getInstance call is kept; later calls return this
	 * same object whatever path they pass.
	 */
	private static LocalDictManager instance = null;
	private String dirPath = null;

	private LocalDictManager(String dirPath) {
		super();
		
		this.dirPath = dirPath;
	}
	
	/**
	 * 检查词典文件是否存在
	 * @return
	 */
	public static boolean checkFilesExist(String dirPath) {
		// Normalizing the separator lets the file names be appended directly.
		dirPath = DataManager.appendSeparator(dirPath);
		
		boolean exist = DataManager.fileExists(dirPath + EC_DGZ_FILE) 
				&& DataManager.fileExists(dirPath + CE_DGZ_FILE) 
				&& DataManager.fileExists(dirPath + ALL_BIN_FILE);
		// If any of the three files is missing, all three are deleted, so a partial set is never
		// left behind for installAll to find.
		if (!exist) {
			DataManager.deleteFile(dirPath + EC_DGZ_FILE);
			DataManager.deleteFile(dirPath + CE_DGZ_FILE);
			DataManager.deleteFile(dirPath + ALL_BIN_FILE);
		}
		
		return exist;
	}
	
	/**
	 * 删除本地词典文件
	 * @return
	 */
	public static boolean deleteDictFiles(String dirPath) {
		// Returns true whether or not any file existed or was removed.
		dirPath = DataManager.appendSeparator(dirPath);
		
		DataManager.deleteFile(dirPath + EC_DGZ_FILE);
		DataManager.deleteFile(dirPath + CE_DGZ_FILE);
		DataManager.deleteFile(dirPath + EC_DICT_FILE);
		DataManager.deleteFile(dirPath + CE_DICT_FILE);
		DataManager.deleteFile(dirPath + ALL_BIN_FILE);
		
		return true;
	}
	
	public static LocalDictManager getInstance(String dirPath) {
		// A missing directory gives null before any instance is created.
		if (!DataManager.fileExists(dirPath)) {
			return null;
		}
		dirPath = DataManager.appendSeparator(dirPath);
		
		if (instance == null) {
			instance = new LocalDictManager(dirPath);
		}
		return instance;
	}
	
	/**
	 * 释放资源
	 */
	public static void release() {
		// Each handle is nulled right after its own cleanup; if anything throws, all three are
		// nulled anyway, so the next load or install starts from an empty state.
		try {
			if (ecDict != null) {
				ecDict.a();
				ecDict = null;
			}
			if (ceDict != null) {
				ceDict.a();
				ceDict = null;
			}
			if (binFile != null) {
				binFile.close();
				binFile = null;
			}
		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
			ecDict = null;
			ceDict = null;
			binFile = null;
		} catch (Error e) {
			LogUtil.logException(LOG_TAG, e);
			ecDict = null;
			ceDict = null;
			binFile = null;
		}
	}
	
	/**
	 * 加载所有本地词典
	 * ret
0 加载成功
1001 未找到ec词典文件
1002 ec词典文件解压失败
1003 ec词典文件解析失败
1004 未找到临时ec词典文件
2001 未找到ce词典文件
2002 ce词典文件解压失败
2003 ce词典文件解析失败
2004 未找到临时ce词典文件
3001 未找到bin文件
3002 bin文件格式错误
	 * @return
	 */
	public int loadAll() {
		// Steps run in order ec, ce, bin and stop at the first failure; the failing file is
		// deleted and release() drops the handles already opened, so no half-loaded state remains.
		// A deleted .dict file can only come back through installAll.
		String ecDictPath = dirPath + EC_DICT_FILE;
		int retEc = loadEcDict(ecDictPath);
		if (retEc != 0) {
			DataManager.deleteFile(ecDictPath);
			release();
			return retEc;
		}
		
		String ceDictPath = dirPath + CE_DICT_FILE;
		int retCe = loadCeDict(ceDictPath);
		if (retCe != 0) {
			DataManager.deleteFile(ceDictPath);
			release();
			return retCe;
		}
		
		String binPath = dirPath + ALL_BIN_FILE;
		int retBin = openBinFile(binPath);
			if (retBin != 0) {
			DataManager.deleteFile(binPath);
			release();
			return retBin;
		}
		
		return 0;
	}
	
	/**
	 * 安装所有本地词典
	 * ret
0 加载成功
1001 未找到ec词典文件
1002 ec词典文件解压失败
1003 ec词典文件解析失败
1004 未找到临时ec词典文件
2001 未找到ce词典文件
2002 ce词典文件解压失败
2003 ce词典文件解析失败
2004 未找到临时ce词典文件
3001 未找到bin文件
3002 bin文件格式错误
	 * @return
	 */
	public int installAll() {
		// Releasing first matters: openBinFile returns 0 at once while binFile is still open, and
		// the install steps overwrite the .dict files. Unlike loadAll, a failure here does not
		// release the dictionaries opened so far.
		release();
		
		int retEc = installEcDict(dirPath + EC_DGZ_FILE, dirPath
				+ EC_DICT_FILE);
		if (retEc != 0) {
			return retEc;
		}
		
		int retCe = installCeDict(dirPath + CE_DGZ_FILE, dirPath
				+ CE_DICT_FILE);
		if (retCe != 0) {
			return retCe;
		}
		
		int retBin = openBinFile(dirPath + ALL_BIN_FILE);
		if (retBin != 0) {
			return retBin;
		}
			
		return 0;
	}
	
	/**
	 * 解压缩词典.dgz文件, 成功返回true, 失败返回false
	 * @param dgzPath
	 * @param dictPath
	 * @return
	 */
	private static boolean decompress(String dgzPath, String dictPath) {
		// Empty paths give false without touching the library.
		boolean ret = false;
		if (StringUtil.isEmpty(dgzPath)
				|| StringUtil.isEmpty(dictPath)) {
			return ret;
		}
		
		try {
			ret = LocalDict.a(dgzPath, dictPath);
		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
		} catch (Error e) {
			LogUtil.logException(LOG_TAG, e);
		}
		
		// Any failure, thrown or returned, deletes the partly written .dict output.
		if (!ret) {
			DataManager.deleteFile(dictPath);
		}
		
		return ret;
	}
	
	/**
	 * 加载词典
	 * @param dictPath
	 * @return null表示加载词典失败
	 */
	private static LocalDict openDict(String dictPath, int type, boolean simple) {
		// Gives null for an empty path, for a false result from the open call, or for any
		// Exception or Error thrown while opening.
		LocalDict dict = null;
		if (StringUtil.isEmpty(dictPath)) {
			return dict;
		}
		
		try {
			dict = new LocalDict(type);
			if (!dict.a(dictPath, simple)) {
				dict = null;
			}
		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
			dict = null;
		} catch (Error e) {
			LogUtil.logException(LOG_TAG, e);
			dict = null;
		}
		
		return dict;
	}
	
	/**
	 * 构建EC词典对象, 成功返回0
	 * @param dgzPath
	 * @param dictPath
	 * @return ret
	 * 0 安装成功
	 * 1001 未找到ec词典文件
	 * 1002 ec词典文件解压失败
	 * 1003 ec词典文件解析失败
	 */
	private int installEcDict(String dgzPath, String dictPath) {
		int ret = 0;
		if (!DataManager.fileExists(dgzPath)) {
			return 1001;
		}
		// The old .dict file is removed so decompress writes a fresh one.
		DataManager.deleteFile(dictPath);
		
		boolean succ = decompress(dgzPath, dictPath);
		if (!succ) {
			return 1002;
		}

		ecDict = openDict(dictPath, EC_DICT_TYPE, false);
		if (ecDict == null) {
			// A .dict file that cannot be opened is deleted.
			DataManager.deleteFile(dictPath);
			ret = 1003;
		}
		
		return ret;
	}
	
	/**
	 * 加载EC词典对象
	 * @param dictPath
	 * @return ret
	 * 0 加载成功
	 * 1004 未找到临时ec词典文件
	 * 1003 ec词典文件解析失败
	 */
	private int loadEcDict(String dictPath) {
		int ret = 0;
		// An ec dictionary that is already open counts as loaded without checking the file.
		if (ecDict != null) {
			return ret;
		}
		if (!DataManager.fileExists(dictPath)) {
			return 1004;
		}

		ecDict = openDict(dictPath, EC_DICT_TYPE, false);
		if (ecDict == null) {
			DataManager.deleteFile(dictPath);
			ret = 1003;
		}
		
		return ret;
	}
	
	/**
	 * 构建CE词典对象
	 * @param dgzPath
	 * @param dictPath
	 * @return ret
	 * 0 安装成功
	 * 2001 未找到ce词典文件
	 * 2002 ce词典文件解压失败
	 * 2003 ce词典文件解析失败
	 */
	private int installCeDict(String dgzPath, String dictPath) {
		int ret = 0;
		if (!DataManager.fileExists(dgzPath)) {
			return 2001;
		}
		DataManager.deleteFile(dictPath);
		
		boolean succ = decompress(dgzPath, dictPath);
		if (!succ) {
			return 2002;
		}

		ceDict = openDict(dictPath, CE_DICT_TYPE, false);
		if (ceDict == null) {
			DataManager.deleteFile(dictPath);
			ret = 2003;
		}
		
		return ret;
	}
	
	/**
	 * 加载CE词典
	 * @param dictPath
	 * @return ret
	 * 0 加载成功
	 * 2004 未找到临时ce词典文件
	 * 2003 ce词典文件解析失败
	 */
	private int loadCeDict(String dictPath) {
		int ret = 0;
		// An open ce dictionary counts as loaded, as in loadEcDict.
		if (ceDict != null) {
			return ret;
		}
		if (!DataManager.fileExists(dictPath)) {
			return 2004;
		}

		ceDict = openDict(dictPath, CE_DICT_TYPE, false);
		if (ceDict == null) {
			DataManager.deleteFile(dictPath);
			ret = 2003;
		}
		
		return ret;
	}
	
	/**
	 * 查询词条在词典中的索引
	 * @return 失败返回-1
	 */
	public int getEntryIndex(String key) {
		// The index is taken for the headword before the tab in the looked-up text, not for the
		// raw key, so a fuzzy or linked ec match yields the index of the matched headword. Text
		// without a tab gives -1.
		String result = lookupEntry(key);
		if (StringUtil.isEmpty(result)) {
			return -1;
		}
		
		int pos = result.indexOf('\t');
		if (pos == -1) {
			return -1;
		}
		
		key = result.substring(0, pos);
		try {
			// Routing uses the headword's byte width, the same rule lookupEntry applies to the
			// key.
			if (StringUtil.isSingleByte(key)) {
				if (ecDict == null) {
					return -1;
				} else {
					 return ecDict.b(key);
				}
			} else if (ceDict == null) {
				return -1;
			} else {
				return ceDict.b(key);
			}
		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
		} catch (Error e) {
			LogUtil.logException(LOG_TAG, e);
		}
		
		return -1;
	}
	
	/**
	 * 向两侧扩展到连续的字母数字边界
	 */
	private AlleniaSplitResult expandWordBounds(AlleniaSplitResult result,
			String text, int index) {
		// Scans left from index-1 and right from index+1 while characters are letters or digits;
		// start stays 0 when the left scan reaches the text start. Example: text "a cat!" at index
		// 3 stops left at the space (start 2) and right at '!' (end 4), giving key "cat", start 2,
		// end 5.
		int len = text.length();
		
		char ch;
		int pos = index;
		int start = 0;
		while (--pos >= 0) {
			ch = text.charAt(pos);
			if (StringUtil.isLetter(ch) || StringUtil.isDigit(ch)) {
				continue;
			}
			start = pos + 1;
			break;
		}
		int end = index;
		while (++end != len) {
			ch = text.charAt(end);
			if (StringUtil.isLetter(ch) || StringUtil.isDigit(ch)) {
				continue;
			}
			end--;
			break;
		}
		// The right scan reaches len only when it ran off the end, so step back to the last valid
		// index.
		if (end == len) {
			end--;
		}
		
		result.key = text.substring(start, end + 1);
		result.start = start;
		result.end = end + 1;
		
		return result;
	}
	
	/**
	 * 找出以index点为中心的词的分割结果
	 * @param result
	 * @param text
	 * @param index
	 * @return
	 */
	private AlleniaSplitResult findBestSplit(AlleniaSplitResult result,
			String text, int index) {
		// Tries every window of length 4, 3, 2 and 1 that contains index: for length n, start =
		// index-(n-1-i) and end = index+i as i falls from n-1 to 0. Example: index 5, length 3
		// gives 5..7, 4..6, 3..5. Windows crossing either text end are skipped, and only windows
		// with a weight of 0 or more become candidates.
		int len = text.length();

		List<AlleniaSplitResult> weightList = new ArrayList<AlleniaSplitResult>();
		AlleniaSplitResult etmp = null;
		int weight = -1;
		String key = null;
		int start = index;
		int end = index;
		
		if (len >= 4) {
			start = index;
			end = index;
			for (int i = 3; i >= 0; i--) {
				start = index - (3 - i);
				end = index + i;
				if (start < 0 || end >= len) {
					continue;
				}

				key = text.substring(start, end + 1);
				weight = readWeight(key);
				if (weight >= 0) {
					etmp = new AlleniaSplitResult();
					etmp.weight = weight;
					etmp.key = key;
					etmp.start = start;
					etmp.end = end + 1;

					weightList.add(etmp);
				}
			}
		}
		
		if (len >= 3) {
			start = index;
			end = index;
			for (int i = 2; i >= 0; i--) {
				start = index - (2 - i);
				end = index + i;
				if (start < 0 || end >= len) {
					continue;
				}

				key = text.substring(start, end + 1);
				weight = readWeight(key);
				if (weight >= 0) {
					etmp = new AlleniaSplitResult();
					etmp.weight = weight;
					etmp.key = key;
					etmp.start = start;
					etmp.end = end + 1;

					weightList.add(etmp);
				}
			}
		}

		if (len >= 2) {
			start = index;
			end = index;
			for (int i = 1; i >= 0; i--) {
				start = index - (1 - i);
				end = index + i;
				if (start < 0 || end >= len) {
					continue;
				}

				key = text.substring(start, end + 1);
				weight = readWeight(key);
				if (weight >= 0) {
					etmp = new AlleniaSplitResult();
					etmp.weight = weight;
					etmp.key = key;
					etmp.start = start;
					etmp.end = end + 1;

					weightList.add(etmp);
				}
			}
		}
			
		key = text.substring(index, index + 1);
		weight = readWeight(key);
		if (weight >= 0) {
			etmp = new AlleniaSplitResult();
			etmp.weight = weight;
			etmp.key = key;
			etmp.start = index;
			etmp.end = index + 1;

			weightList.add(etmp);
		}


		// Collections.sort is stable, so among equal weights longer windows come first, and within
		// one length the window starting at index comes first. The best candidate replaces result,
		// and up to three runners-up are joined with newlines into relatedKeys; with no candidates
		// the passed head is returned unchanged.
		if (!StringUtil.isEmpty(weightList)) {
			Collections.sort(weightList, new WeightComparator(this));
			
			result = weightList.get(0);
			// 设置相关数据
			if (weightList.size() > 3) {
				result.relatedKeys = weightList.get(1).key 
				+ "\n" + weightList.get(2).key 
				+ "\n" + weightList.get(3).key;
			} else if (weightList.size() == 3) {
				result.relatedKeys = weightList.get(1).key 
				+ "\n" + weightList.get(2).key;
			} else if (weightList.size() == 2) {
				result.relatedKeys = weightList.get(1).key;
			}
		}
		
		return result;
	}
	
	/**
	 * 读取词对应的词频权重
	 * @param key
	 * @return 如果读取词频权重失败, 则返回-1
	 */
	private int readWeight(String key) {
		// The weight is the byte at ecOffset + entry index and must lie inside the ec section.
		// Example: ecOffset 15 and index 40 read byte 55. read() gives 0 to 255, or -1 at end of
		// file.
		if (StringUtil.isEmpty(key)) {
			return -1;
		}
		
		try {
			int entryIndex = getEntryIndex(key);
			if (entryIndex < 0) {
				return -1;
			}
			
			int offset = (int) (entryIndex + ecOffset);
			if (offset >= ceOffset) {
				return -1;
			}
			
			binFile.seek(offset);
			return binFile.read();
		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
		}
		
		return -1;
	}
	
	public String lookupEntry(String key) {
		if (StringUtil.isEmpty(key)) {
			return null;
		}
		
		try {
			// Single-byte keys go to the ec dictionary, all others to the ce dictionary.
			if (StringUtil.isSingleByte(key)) {
				return lookupEcEntry(key);
			} else {
				return lookupCeEntry(key);
			}
		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
		} catch (Error e) {
			LogUtil.logException(LOG_TAG, e);
		}
		
		return null;
	}
	
	/**
	 * 查找ec词典中key完全匹配的内容
	 * @param key
	 * @return 为null表示没找到或者查词典失败
	 */
	private String lookupEcEntry(String key) {
		if (ecDict == null) {
			return null;
		}
		
		try {
			// An empty exact result falls back to the normalized search below.
			byte[] buf = ecDict.f(key);
			if (buf == null || buf.length == 0) {
				// 模糊查找
				return searchEcEntries(key);
			}
			String result = new String(buf);
			if (StringUtil.isEmpty(result)) {
				return null;
			} else if (result.startsWith("#")) { // 词形链接
				// The text after '#' must be an integer; a parse failure is caught and gives null.
				// Linked text is returned as is, without the key prefix.
				int link = Integer.parseInt(result.substring(1));
				buf = ecDict.d(link);
				if (buf == null || buf.length == 0) {
					return null;
				}
				result = new String(buf);
				if (StringUtil.isEmpty(result)) {
					
				}
			} else { //KEY\tVALUE
				// Prefix the key so callers such as getEntryIndex can split the headword at the tab.
				result = key + '\t' + result;
			}
			return result;
			
		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
		} catch (Error e) {
			LogUtil.logException(LOG_TAG, e);
		}
		
		return null;
	}
	
	/**
	 * 模糊查找
	 * @param key
	 * @return
	 */
	private String searchEcEntries(String key) {
		String result = null;
		if (StringUtil.isEmpty(key)) {
			return result;
		}

		// Both the key and each candidate headword go through the same normalization, so they
		// compare in one form.
		String origKey = KeyNormalizer.normalize(key);
		if (StringUtil.isEmpty(origKey)) {
			return result;
		}
		
		try {
			// The first line whose normalized headword equals the normalized key wins; lines
			// without a tab are skipped. The matched line is returned raw as headword, tab, value.
			byte[] buf = ecDict.a(origKey, 20);
			if (buf == null || buf.length == 0) {
				return result;
			}
			String entries = new String(buf);
			if (StringUtil.isEmpty(entries)) {
				return result;
			}

			String[] lines = entries.split("\n");
			String hit = null;
			int pos = -1;
			String normalizedKey = null;
			for (int index = 0; index < lines.length; index++) {
				hit = lines[index];
				pos = hit.indexOf('\t');
				if (pos == -1) {
					hit = null;
					pos = -1;
					normalizedKey = null;
					continue;
				}
				normalizedKey = KeyNormalizer.normalize(hit.substring(0, pos));
				if (origKey.equals(normalizedKey)) {
					// 匹配
					break;
				}
				hit = null;
				pos = -1;
				normalizedKey = null;
			}

			if (StringUtil.isEmpty(hit)) {
				return result;
			}

			// A value "#<id>" after the headword is a word-form link.
			if (hit.startsWith("#", pos + 1)) {
				int link = Integer.parseInt(hit.substring(pos + 2));
				byte[] linkBuf = ecDict.d(link);
				if (linkBuf == null || linkBuf.length == 0) {
					return result;
				} else {
					return new String(linkBuf);
				}
			}
			
			result = hit;
		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
		} catch (Error e) {
			LogUtil.logException(LOG_TAG, e);
		}
		
		return result;
	}

	/**
	 * 查找汉英词典中key完全匹配的内容
	 * @param key
	 * @return
	 */
	private String lookupCeEntry(String key) {
		if (ceDict == null) {
			return null;
		}
		
		try {
			// The result text is returned unchanged, with no key prefix, so getEntryIndex gives -1
			// for ce keys unless that text itself holds a tab.
			byte[] buf = ceDict.a(key);
			if (buf == null || buf.length == 0) {
				return null;
			}
			String result = new String(buf);
			
			return result;
		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
		} catch (Error e) {
			LogUtil.logException(LOG_TAG, e);
		}
		
		return null;
	}
	
	/**
	 * 读取词条在bin文件中对应的字节
	 * 英汉词条在ce区内偏移, 汉英词条在all区内偏移
	 * @param key
	 * @return 失败返回0
	 */
	public int readEntryByte(String key) {
		// Failure gives 0, so it cannot be told apart from a stored 0 byte.
		if (StringUtil.isEmpty(key)) {
			return 0;
		}
		if (binFile == null) {
			return 0;
		}
		
		try {
			long wordOffset = 0;
			int entryIndex = getEntryIndex(key);
			if (entryIndex < 0) {
				return 0;
			}
			
			// Single-byte keys read from the ce section [ceOffset, allOffset) and others from the
			// all section [allOffset, fileLength). Example: allOffset 315 and index 7 read byte
			// 322.
			if (StringUtil.isSingleByte(key)) { // 英汉
				wordOffset = (int) (entryIndex + ceOffset);
				if (wordOffset >= allOffset) {
					return 0;
				}
			} else { // 汉英
				wordOffset = (int) (entryIndex + allOffset);
				if (wordOffset >= fileLength) {
					return 0;
				}
			}
			binFile.seek(wordOffset);
			
			return binFile.read();
		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
		}
		
		return 0;
	}
	
	/**
	 * 以index位置为中心扩展或分割词
	 * 字母数字向两侧扩展, 汉字按词频权重选出最佳分割
	 * @param text
	 * @param index
	 * @return null表示index异常或者text异常
	 */
	public AlleniaSplitResult expandOrSplit(String text, int index) {
		if (StringUtil.isEmpty(text)
				|| index < 0
				|| index >= text.length()) {
			return null;
		}
		
		char ch = text.charAt(index);
		AlleniaSplitResult head = new AlleniaSplitResult();
		head.key = String.valueOf(ch);
		head.start = index;
		head.end = index + 1;

		try {
			// Type 1 and any type other than -1 and 0 return the single character; type -1 expands
			// only letters and digits, other type -1 characters return the single character; type
			// 0 is split by weight.
			int type = StringUtil.classifyGbkChar(ch);
			if (type == 1) { // 返回自身
				;
			} else if (type == -1) { // 字母数字
				if (StringUtil.isLetter(ch)
						|| StringUtil.isDigit(ch)) {
					return expandWordBounds(head, text, index);
				}
			} else if (type == 0) { // 汉字
				// Without all three handles no weight can be read, so the single character is
				// returned with split set to false.
				if (!isReady()) { // 尚未初始化
					head.split = false;
					return head;
				}
				
				return findBestSplit(head, text, index);
			}
		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
		}
		
		return head; // 返回自身
	}
	
	/**
	 * 所有词典是否准备好
	 * @return
	 */
	private boolean isReady() {
		if (ecDict == null
				|| ceDict == null
				|| binFile == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * 装载bin文件
	 * 0 加载成功
	 * 3001 未找到bin文件
	 * 3002 bin文件格式错误
	 * @return
	 */
	private int openBinFile(String binPath) {
		// An open file returns 0 at once and keeps the offsets from its earlier verification.
		if (binFile != null) {
			return 0;
		}
		if (!DataManager.fileExists(binPath)) {
			return 3001;
		}
		// 初始化
		fileLength = 0;
		ecOffset = 0;
		ceOffset = 0;
		allOffset = 0;
		
		try {
			binFile = new RandomAccessFile(binPath, "r");
			if (verifyHeader(binFile)) {
				return 0;
			}
		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
		}
		
		// A file that fails the check is closed and cleared, so isReady stays false.
		try {
			if (binFile != null) {
				binFile.close();
			}
		} catch (IOException e) {
			LogUtil.logException(LOG_TAG, e);
		}
		binFile = null;
		return 3002;
	}
	
	/**
	 * 验证头部
	 * @param file
	 * @return
	 */
	private boolean verifyHeader(RandomAccessFile file) 
			throws IOException, NoSuchAlgorithmException {
		// Header layout: 6 hex characters, then three 3-byte big-endian section lengths, 15 bytes
		// in all; the file must be longer than that. The local fileLength hides the field until
		// the end.
		if (file == null) {
			return false;
		}
		long fileLength = file.length();
		
		if (fileLength <= (6 + 3 + 3 + 3)) {
			return false;
		}
		
		// 验证前6个字节的MD5
		byte[] bytes = new byte[6];
		if (file.read(bytes) != 6) {
			return false;
		}
		String asciiPrefix = new String(bytes);
		
		// 计算
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] buffer = new byte[1024];
		int len = -1;
		// The digest covers every byte after the first 6, the length fields included, followed by
		// the constant string below.
		while ((len = file.read(buffer)) != -1) {
			md5.update(buffer, 0, len);
		}
		// "dIct.CnsEcRet" : bin文件校验专用串
		md5.update("dIct.CnsEcRet".getBytes("utf-8"));
		
		// Only the first 6 hex digits of the digest are compared with the stored prefix, ignoring
		// case.
		String asciiMd5 = DataManager.bytesToHex(md5.digest()).substring(0, 6);
		if (!asciiPrefix.equalsIgnoreCase(asciiMd5)) {
			return false;
		}
		
		// 读取之后3个3字节数字
		file.seek(6);
		// Big-endian 3-byte value. Example: bytes 0x00 0x01 0x02 give 258.
		long ecLength = (file.read() << 16) + (file.read() << 8) + file.read();
		long ceLength = (file.read() << 16) + (file.read() << 8) + file.read();
		long allLength = (file.read() << 16) + (file.read() << 8) + file.read();
		// Each length must be positive and smaller than the file length.
		if (ecLength <= 0
				|| ecLength >= fileLength) {
			return false;
		}
		if (ceLength <= 0
				|| ceLength >= fileLength) {
			return false;
		}
		if (allLength <= 0
				|| allLength >= fileLength) {
			return false;
		}
		
		this.fileLength = fileLength;
		// 15 is the header size, 6 + 3 + 3 + 3.
		this.ecOffset = 15;
		this.ceOffset = ecOffset + ecLength;
		this.allOffset = ceOffset + ceLength;
		
		return true;
	}
}
