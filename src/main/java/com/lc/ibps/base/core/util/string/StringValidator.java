package com.lc.ibps.base.core.util.string;

import java.util.regex.Pattern;

public class StringValidator {

	/**
	 * 值是否完全匹配正则表达式
	 */
	public static boolean valid(String pattern, String value) {
		return value != null && Pattern.matches(pattern, value);
	}
}
