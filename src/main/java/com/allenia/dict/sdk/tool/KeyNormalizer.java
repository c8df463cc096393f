/*
 * Normalizes a query or headword for comparison: null stays null; otherwise the width is
 * normalized, spaces are trimmed, and the result is lowercased.
 */
package com.allenia.dict.sdk.tool;

/**
 * 查询词与词头的归一化：全角转半角，去掉首尾空格，转为小写
 */
public class KeyNormalizer {

	public static String normalize(String key) {
		if (key == null) {
			return null;
		}
		return StringUtil.trimSpaces(UnicodeEscape.normalizeWidth(key)).toLowerCase();
	}
}
