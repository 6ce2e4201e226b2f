/*
 * Converts each character of a string to lowercase, toneless pinyin through pinyin4j, as full
 * syllables or as first letters only. Characters without a reading are kept unchanged. Both public
 * methods share one conversion loop, and src must not be null.
 */
package com.fenrador.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音(小写、无声调), 非汉字原样保留
 */
public class ChineseToEnglish {

	/** 全拼 */
	public static String getPingYin(String src) {
		return convert(src, false);
	}

	/** 拼音首字母 */
	public static String getPinYinHeadChar(String src) {
		return convert(src, true);
	}

	private static String convert(String src, boolean head) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String[] py;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// The format is fixed just above, so this checked exception is rethrown unchecked.
				throw new IllegalStateException(e);
			}
			// A null or empty array means the character has no reading, such as a digit or Latin
			// letter, and it is copied as is.
			if (py == null || py.length == 0) {
				sb.append(c);
			} else {
				// Only the first reading of a character with several readings is used; e.g. 中国
				// gives zhongguo, or zg as head letters.
				sb.append(head ? py[0].substring(0, 1) : py[0]);
			}
		}
		return sb.toString();
	}
}
