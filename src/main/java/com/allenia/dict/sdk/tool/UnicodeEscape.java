/*
 * Converts text to and from escapes made of a backslash, u and four lowercase hex digits.
 * encodeUnicode and toHalfWidthEscaped produce escapes, with different rules for which characters
 * to keep; decodeUnicode and unescape turn escapes back into characters, and each combined method
 * runs one producer and then one decoder.
 */
package com.allenia.dict.sdk.tool;

import java.lang.Character.UnicodeBlock;

public class UnicodeEscape {

	// 合并 Unicode 转义和 Unicode 还原
	public static String escapeAndUnescape(String str) {
		// Characters above 0xFF come back unchanged, but backslash sequences already in the input
		// are rewritten too, e.g. backslash then n becomes a newline.
		return unescape(encodeUnicode(str));
	}

	// 合并 全角/半角 转换和 Unicode 解码
	public static String normalizeWidth(String str) {
		// In effect only full-width ASCII variants change; other characters are escaped and
		// decoded back, along with any escapes already in the input.
		return decodeUnicode(toHalfWidthEscaped(str));
	}

	/**
	 *   * 将非 Latin-1 字符编码成 Unicode 转义形式  
	 */
	public static String encodeUnicode(String gbString) {
		char[] utfBytes = gbString.toCharArray();
		StringBuffer buffer = new StringBuffer();
		for (int byteIndex = 0; byteIndex < utfBytes.length; byteIndex++) {
			char c = utfBytes[byteIndex];

			// Latin-1 字符不需要转,原样保留
			if (!isNonLatin1(c)) {
				buffer.append(c);
				continue;
			}

			// 其他需要编码为Unicode(固定4位十六进制)
			buffer.append("\\u" + String.format("%04x", (int) c));

		}
		return buffer.toString();
	}

	// 判断是否是 非 Latin-1 字符
	public static boolean isNonLatin1(char c) {
		// Masking keeps the low 8 bits, so the value differs from c exactly when c is above 0xFF,
		// e.g. 0x100 masks to 0x00.
		if ((c & (char) 0xff) != c) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike encodeUnicode, Latin-1 letters above 0x7F are escaped as well, so every output
	 * character is ASCII.
	 */
	public static String toHalfWidthEscaped(String str) {
		char[] utfBytes = str.toCharArray();
		StringBuffer buffer = new StringBuffer();

		for (int byteIndex = 0; byteIndex < str.length(); byteIndex++) {
			UnicodeBlock block = UnicodeBlock.of(utfBytes[byteIndex]);

			// ASCII 码不需要转,原样返回
			if (block == UnicodeBlock.BASIC_LATIN) {
				buffer.append(utfBytes[byteIndex]);
				continue;
			}

			// 全角字符需要转为半角字符; only the full-width ASCII variants, U+FF01 to U+FF5E, have one
			if (block == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS && utfBytes[byteIndex] <= '\uff5e') {
				// U+FF21 minus 65248 (0xFEE0) gives 0x41, 'A'.
				int c = utfBytes[byteIndex] - 65248;// 全角数字编号和半角数字编号的转换公式
				buffer.append((char) c);
				continue;
			}

			// 其他语言符号需要进行Unicode(固定4位十六进制)
			String hexB = String.format("%04x", (int) utfBytes[byteIndex]);
			buffer.append(("\\u" + hexB).toLowerCase());

		}

		return buffer.toString();

	}

	/**
	 * Malformed escapes stay in the output as text, whereas unescape throws on a non-hex digit.
	 */
	public static String decodeUnicode(String dataStr) {
		int pos = 0;
		StringBuffer buffer = new StringBuffer();
		int len = dataStr.length();
		while (pos < len) {
			// Only a backslash, u and four hex digits are decoded; anything else is kept as text.
			if (pos < len - 5 && "\\u".equals(dataStr.substring(pos, pos + 2))
					&& dataStr.substring(pos + 2, pos + 6).matches("[0-9a-fA-F]{4}")) {
				String charStr = "";
				// 16进制parse整形字符串。
				buffer.append((char) Integer.parseInt(dataStr.substring(pos + 2, pos + 6), 16));
				pos += 6;
				continue;
			}
			buffer.append(dataStr.charAt(pos));
			pos++;
		}
		return buffer.toString();
	}

	/**
	 * After a backslash, u starts a four-digit escape and t, r, n and f map to control characters;
	 * any other character is kept without its backslash, e.g. backslash then x gives x.
	 */
	public static String unescape(String s) {
		int len = s.length();
		StringBuffer sbuf = new StringBuffer(len);
		int pos = 0;
		while (pos < len) {
			char ch = s.charAt(pos++);
			// A backslash at the end of the text is kept as it is.
			if (ch == '\\' && pos < len) {
				ch = s.charAt(pos++);
				if (ch == 'u') {
					// Read the xxxx
					int value = 0;
					for (int i = 0; i < 4; i++) {
						ch = s.charAt(pos++);
						switch (ch) {
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							// Each digit shifts the value by four bits: 4e2d builds 0x4, 0x4e,
							// 0x4e2, then 0x4e2d.
							value = (value << 4) + ch - '0';
							break;
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							value = (value << 4) + 10 + ch - 'a';
							break;
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							value = (value << 4) + 10 + ch - 'A';
							break;
						default:
							throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
						}
					}
					sbuf.append((char) value);
				} else {
					if (ch == 't')
						ch = '\t';
					else if (ch == 'r')
						ch = '\r';
					else if (ch == 'n')
						ch = '\n';
					else if (ch == 'f')
						ch = '\f';
					sbuf.append(ch);
				}
			} else {
				sbuf.append(ch);
			}
		}
		return sbuf.toString();
	}
}
