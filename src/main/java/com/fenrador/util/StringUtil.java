/*
 * Joins arguments into strings, and treats null, whitespace-only text and the literal text "null"
 * as blank.
 */
package com.fenrador.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/** 以空格连接各参数 */
	public static String appendStr(Object... args) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			// Null arguments appear as "null", e.g. appendStr("a", null, 1) gives "a null 1".
			sb.append(args[i]);
		}
		return sb.toString();
	}

	/** 直接连接各参数 */
	public static String appendStrNoBlank(Object... args) {
		StringBuilder sb = new StringBuilder();
		for (Object o : args) {
			sb.append(o);
		}
		return sb.toString();
	}

	/** null、空白和"null"视为空 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty() || "null".equals(s.trim());
	}

	/** 空值转为"" */
	public static String checkBlank(String s) {
		return isBlank(s) ? "" : s;
	}
}
