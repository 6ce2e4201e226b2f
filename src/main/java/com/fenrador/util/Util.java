/*
 * Shared helpers: fastjson-based message parsing, emptiness checks, decimal arithmetic through
 * BigDecimal, and date formatting and day boundaries in the JVM default time zone. The arithmetic
 * helpers turn doubles into BigDecimal with valueOf, compute, then round half up to a scale
 * through one private round method. The date helpers build a new SimpleDateFormat per call.
 * getBeforDayMin is the base that TimeUtil and the test Fixture use for midnights.
 */
package com.fenrador.util;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.alibaba.fastjson.JSON;

/**
 * 通用工具: 报文解析、判空、数值运算、日期(JVM默认时区)
 */
public class Util {

	/** 解析JSON报文为可修改的Map(嵌套对象为Map, 数组为List, 整数为Integer) */
	public static Map<String, Object> parseURL(String url) {
		// A null, empty or blank message yields a new empty map instead of a parse error;
		// otherwise the parsed JSONObject, which is itself a Map, is returned directly.
		if (url == null || url.trim().isEmpty()) {
			return new HashMap<String, Object>();
		}
		return JSON.parseObject(url);
	}

	/** 解析JSON报文, 值一律转为字符串(嵌套对象、数组为其JSON文本) */
	public static Map<String, String> parseURLCode(String url) {
		Map<String, String> result = new HashMap<String, String>();
		for (Map.Entry<String, Object> e : parseURL(url).entrySet()) {
			Object v = e.getValue();
			// Nested objects and arrays are fastjson JSON subtypes and are written back as JSON
			// text; other values use toString, so the number 3 becomes "3", and null stays null.
			result.put(e.getKey(), v == null ? null : v instanceof JSON ? ((JSON) v).toJSONString() : v.toString());
		}
		return result;
	}

	public static String MapToJson(Map<String, ?> map) {
		return JSON.toJSONString(map);
	}

	/** null、空白、"null"、空集合/Map/数组均视为空 */
	public static boolean isNotBlank(Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof String) {
			// The text is trimmed first, so "  " and " null " are both empty.
			String s = ((String) o).trim();
			return !s.isEmpty() && !"null".equals(s);
		}
		if (o instanceof Collection) {
			return !((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return !((Map<?, ?>) o).isEmpty();
		}
		if (o.getClass().isArray()) {
			return Array.getLength(o) > 0;
		}
		// Any other object, including 0 or false, counts as not blank.
		return true;
	}

	public static boolean isEmpty(String s) {
		return !isNotBlank(s);
	}

	// 以下运算的scale为保留的小数位数, 四舍五入; 0即不舍入 (除法到double的精度)
	public static double addFloat(double a, double b, int scale) {
		// valueOf uses the double's shortest decimal text, so addFloat(0.1, 0.2, 0) returns 0.3
		// rather than 0.30000000000000004.
		return round(BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)), scale);
	}

	public static double subFloat(double a, double b, int scale) {
		return round(BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)), scale);
	}

	public static double multFloat(double a, double b, int scale) {
		return round(BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)), scale);
	}

	private static double round(BigDecimal v, int scale) {
		// Scale 0 skips rounding entirely, so multFloat(1.25, 3, 0) returns 3.75, not 4.
		return scale == 0 ? v.doubleValue() : v.setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	public static double multDouble(String a, String b, int scale) {
		// Double.parseDouble throws NumberFormatException on non-numeric text and
		// NullPointerException on null.
		return multFloat(Double.parseDouble(a), Double.parseDouble(b), scale);
	}

	/** 除数为0时返回0 */
	public static double divideDouble(double a, double b, int scale) {
		// Any zero divisor, including -0.0, returns 0 instead of an infinity or an exception.
		if (b == 0) {
			return 0;
		}
		// DECIMAL64 keeps 16 significant digits, which avoids the exception BigDecimal throws for
		// non-terminating quotients; divideDouble(1, 3, 2) gives 0.33.
		return round(BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), MathContext.DECIMAL64), scale);
	}

	public static double divideDouble(String a, double b, int scale) {
		return divideDouble(Double.parseDouble(a), b, scale);
	}

	/** 保留两位小数 */
	public static double roundDouble(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	public static String roundDouble(String v) {
		// Returns plain digits without an exponent; " 2.005 " gives "2.01". The double version
		// also gives 2.01 for 2.005, because valueOf keeps the written digits.
		return new BigDecimal(v.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	public static double getRetainedDecimal(double v) {
		return roundDouble(v);
	}

	public static double getDecimalValue(double v, int scale, int roundingMode) {
		// roundingMode is one of the legacy BigDecimal int constants; RoundingMode.valueOf throws
		// IllegalArgumentException for any other value.
		return BigDecimal.valueOf(v).setScale(scale, RoundingMode.valueOf(roundingMode)).doubleValue();
	}

	/** 两位小数, 无千分位 */
	public static DecimalFormat getDecimalFomat2() {
		// Root-locale symbols keep the decimal separator a dot whatever the default locale is.
		DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df;
	}

	/** null为0 */
	public static double getDouble(Object o) {
		if (o == null) {
			return 0;
		}
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		// Any other object goes through its trimmed text, so " 12.5 " gives 12.5, while an empty
		// string throws NumberFormatException.
		return Double.parseDouble(o.toString().trim());
	}

	public static Double getMaxDoubleFromArray(Double[] arr) {
		// The first non-null element seeds max, so an all-negative array gives its true maximum;
		// an empty or all-null array returns 0.
		double max = 0;
		boolean first = true;
		for (Double d : arr) {
			if (d != null && (first || d > max)) {
				max = d;
				first = false;
			}
		}
		return max;
	}

	/** 原数组填0.0后返回 */
	public static Double[] doubleInit(Double[] arr) {
		for (int i = 0; i < arr.length; i++) {
			// Fills in place, so every slot, null or not, becomes 0.0.
			arr[i] = 0.0;
		}
		return arr;
	}

	public static String getCurrentTimeStr(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static String longToDateString(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	public static String timeFormate(long time, String pattern) {
		return longToDateString(time, pattern);
	}

	public static String dateToDateString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static long dateStringToLong(String date, String pattern) {
		try {
			// SimpleDateFormat is lenient by default, so an out-of-range day rolls into the next
			// month instead of failing. A ParseException is rethrown unchecked with the offending
			// input.
			return new SimpleDateFormat(pattern).parse(date).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("时间格式错误: " + date, e);
		}
	}

	public static long strFormate(String date, String pattern) {
		return dateStringToLong(date, pattern);
	}

	/** days天前当日0点, 负数为之后的日期 */
	public static long getBeforDayMin(int days) {
		Calendar c = Calendar.getInstance();
		// Moves by whole calendar days before zeroing the time, so days 0 gives today's midnight
		// and -1 gives tomorrow's.
		c.add(Calendar.DATE, -days);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** days天前当日23:59:59.999 */
	public static long getBeforDayMax(int days) {
		// One millisecond before the next day's midnight: days 0 uses tomorrow's midnight minus 1
		// ms, which is today at 23:59:59.999.
		return getBeforDayMin(days - 1) - 1;
	}

	public static long getBeforStorageDayMin(int days) {
		return getBeforDayMin(days);
	}

	public static long getBeforStorageDayMax(int days) {
		return getBeforDayMax(days);
	}

	/** "yyyy/M" -> 当月每天 "yyyy/M/d" */
	public static List<String> getEverydayByMonth(String range) {
		String[] p = range.split("/");
		int y = Integer.parseInt(p[0].trim());
		int m = Integer.parseInt(p[1].trim());
		List<String> list = new ArrayList<String>();
		// YearMonth gives the month's length, so a leap-year February yields 29 entries; month and
		// day are not zero-padded. A month outside 1 to 12 makes YearMonth.of throw
		// DateTimeException.
		for (int d = 1, n = YearMonth.of(y, m).lengthOfMonth(); d <= n; d++) {
			list.add(y + "/" + m + "/" + d);
		}
		return list;
	}

	/** "yyyy" -> 每月 "yyyy/M" */
	public static List<String> getEverydayByYear(String range) {
		int y = Integer.parseInt(range.trim());
		List<String> list = new ArrayList<String>();
		// Always twelve entries, with unpadded months.
		for (int m = 1; m <= 12; m++) {
			list.add(y + "/" + m);
		}
		return list;
	}
}
