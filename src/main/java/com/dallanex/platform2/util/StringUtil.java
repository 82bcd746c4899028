/*
 * Null-tolerant string helpers for splitting, trimming and emptiness checks.
 */
package com.dallanex.platform2.util;

import java.util.regex.Pattern;

/**
 * 字符串工具，均可接受null。
 */
public class StringUtil {
	/**
	 * 按字面分隔符拆分，保留空段："=a" 得 ["", "a"]，"b=" 得 ["b", ""]；null 得 null。
	 */
	public static String[] split(String str, String separator) {
		if (str == null) {
			return null;
		}
		// Pattern.quote makes separators such as "." or "|" literal, and limit -1 keeps the
		// trailing empty fields that split would otherwise drop.
		return str.split(Pattern.quote(separator), -1);
	}

	public static String trim(String str) {
		return str == null ? null : str.trim();
	}

	/**
	 * null、空串或空格串为空。
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
