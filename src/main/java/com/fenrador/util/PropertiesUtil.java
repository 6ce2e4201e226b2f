/*
 * Reads one key from a classpath properties file decoded as UTF-8. The file is loaded again on
 * every call and nothing is cached.
 */
package com.fenrador.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 读取classpath下的properties文件
 */
public class PropertiesUtil {

	/** 文件或键不存在时为null */
	public static String getValue(String file, String key) {
		InputStream in = PropertiesUtil.class.getClassLoader().getResourceAsStream(file);
		if (in == null) {
			return null;
		}
		Properties p = new Properties();
		// Closing the reader also closes the resource stream; a read error becomes an unchecked
		// IllegalStateException.
		try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			p.load(r);
		} catch (IOException e) {
			throw new IllegalStateException("读取" + file + "失败", e);
		}
		return p.getProperty(key);
	}
}
