/*
 * Computes an MD5 digest of a string and renders it as lowercase hex, returning the input
 * unchanged when it is empty or hashing fails.
 */
package com.allenia.dict.sdk.tool;

import java.security.MessageDigest;

/**
 * MD5摘要工具
 * <P>
 */
public class Md5Util {
	/**
	 * 计算字符串的md5摘要
	 * <P>
	 * @param originalString 原始的内容
	 * <P>
	 * @return md5摘要的十六进制字符串；出错时返回原始内容
	 */
	public static String md5(String originalString) {
		if (StringUtil.isEmpty(originalString)) {
			return originalString;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so for non-ASCII text the digest depends
			// on that charset.
			byte[] result = md.digest(originalString.getBytes());
        	return toHexString(result);
		} catch (Exception ex) {
			// do nothing
		}
		return originalString;
	}

	public static String toHexString(byte[] buffer) {
		String str = "";
		for (int i = 0; i < buffer.length; i++) {
			// Adding 0x100 forces three hex digits and substring(1) drops the leading 1, giving
			// two digits per byte: 0x0A gives 266, then "10a", then "0a".
			str += Integer.toString((buffer[i] & 0xFF) + 0x100, 16).substring(1);
		}
		return str;
	}

}
