/*
 * Static helpers for null or empty checks, space trimming, dp and pixel conversion, character
 * classes and URL coding; none of them keeps state.
 */
package com.allenia.dict.sdk.tool;

import android.content.Context;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

public class StringUtil {
	private static final String LOG_TAG = "AlleniaStringUtil";

	public static boolean isEmpty(String s) {
		if (null == s || s.length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 判断字符串是否为空或只包含空白字符
	 */
	public static boolean isBlank(String s) {
		if (isEmpty(s)) {
			return true;
		}
		if (isEmpty(s.trim())) {
			return true;
		}
		return false;
	}

	/**
	 * 判断string数组是否为空或无元素
	 */
	public static boolean isEmpty(String[] s) {
		if (null == s || s.length == 0) {
			return true;
		}
		return false;
	}

	public static boolean isEmpty(List s) {
		if (null == s || s.size() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 去掉字符串首尾处的空格
	 */
	public static String trimSpaces(String s) {
		// Null or whitespace-only input gives an empty string; after that only the space character
		// is stripped, so a leading tab stays.
		if (null == s || s.trim().length() <= 0) {
			s = "";
			return s;
		}

		// 去掉开头的空格
		while (s.indexOf(" ") == 0) {
			s = s.substring(1);
		}

		// 去掉结尾的空格
		while (s.lastIndexOf(" ") == s.length() - 1) {
			s = s.substring(0, s.length() - 1);
		}

		return s;
	}

	/**
	 * dp to px
	 */
	public static int dpToPx(Context ctx, float dp) {
		final float scale = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: 10 dp at density 2.625 gives 26.25 + 0.5, truncated to 26.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * px to dp
	 */
	public static int pxToDp(Context ctx, float px) {
		final float scale = ctx.getResources().getDisplayMetrics().density;
		// Same rounding: 27 px at density 2 gives 13.5 + 0.5, truncated to 14.
		return (int) (px / scale + 0.5f);
	}

	/**
	 * 判断字符串是否为单字节, 即每个字符都使用1个字节,<br>
	 * 实现方法: 计算出它的长度和它占字节的长度是否相等
	 * 
	 * @param s
	 *            string
	 */
	public static boolean isSingleByte(String s) {
		if (isEmpty(s)) {
			return false;
		}

		// Uses the platform default charset; in UTF-8, "abc" gives 3 bytes for 3 chars (true), and
		// one Chinese character gives 3 bytes for 1 char (false).
		if (s.getBytes().length <= s.length()) {
			return true;
		}
		return false;
	}

	/**
	 * 判断字符串是否全部是中文（包括中文标点）
	 */
	public static boolean isAllChinese(String s) {
		if (isEmpty(s)) {
			return false;
		}

		for (int i = 0; i < s.length(); i++) {
			// Chinese characters (0) and Chinese punctuation (1) both pass, and a single -1 fails
			// the whole string.
			if (classifyGbkChar(s.charAt(i)) == -1) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 通过GBK对照表,判断字符的类型: 中文,中文标点,无效字符<br>
	 * 返回值: 0 中文汉字, 1 中文标点, -1 非中文
	 */
	public static int classifyGbkChar(char c) {
		try {
			byte[] bytes = UnicodeEscape.decodeUnicode(String.valueOf(c)).getBytes("GBK");
			// A result shorter than two GBK bytes counts as non-Chinese.
			if (bytes.length < 2) {
				return -1;
			}

			// Masking with 0xFF turns the signed bytes into 0 to 255 before the range checks.
			int first = Integer.valueOf(bytes[0] & 0xFF);
			int second = Integer.valueOf(bytes[1] & 0xFF);
			if (first == 0) { // 第一字节为0
				return 0;
			} else if (((first >= 0x81 && first <= 0xA0) && ((second >= 0x40 && second <= 0x7E) || (second >= 0x80 && second <= 0xFE)))
					|| ((first >= 0xAA && first <= 0xFE) && ((second >= 0x40 && second <= 0x7E) || (second >= 0x80 && second <= 0xA0)))
					|| ((first >= 0xB0 && first <= 0xF7) && (second >= 0xA1 && second <= 0xFE))) {
				// Example: first byte 0xB0 with second byte 0xA1 falls in the third range and
				// gives 0.
				return 0;
			} else if (first >= 0xA1 && first <= 0xA3) {
				// Example: bytes 0xA1 0xA1 match none of the ranges above, so they reach this
				// branch and give 1.
				return 1;
			}
		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
		}

		return -1;
	}

	/**
	 * 判断字符是否是0~9的阿拉伯数字
	 */
	public static boolean isDigit(char c) {
		if (c >= '0' && c <= '9') {
			return true;
		}
		return false;
	}

	/**
	 * 判断字符是否是字母
	 */
	public static boolean isLetter(char c) {
		if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
			return true;
		}
		return false;
	}

	/**
	 * 判断字符串是否是整数
	 */
	public static boolean isInteger(String s) {
		try {
			// Null, non-numeric text and values beyond int range such as 2147483648 all throw and
			// give false.
			Integer.parseInt(s);
			return true;
		} catch (Exception e) {
		}

		return false;
	}

	public static String urlEncode(String src, String charset) {
		String urlEncode = null;
		try {
			// On a failure such as an unsupported charset name, the input is returned unchanged.
			urlEncode = URLEncoder.encode(src, charset);
		} catch (Exception e) {
			urlEncode = src;
		}
		return urlEncode;
	}

	public static String urlDecode(String src, String charset) {
		String urlDecode = null;
		try {
			// Malformed percent escapes or an unknown charset also return the input unchanged.
			urlDecode = URLDecoder.decode(src, charset);
		} catch (Exception e) {
			urlDecode = src;
		}
		return urlDecode;
	}
}
