/*
 * Date arithmetic in the JVM default time zone: midnights of today, the month and the year,
 * calendar field extraction, and lists of formatted time points. Strings are parsed through
 * Util.dateStringToLong into a Calendar, shifted or clamped with Calendar setters, then formatted
 * again. Each call builds its own SimpleDateFormat, so no formatter is shared between threads.
 */
package com.fenrador.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 时间工具(JVM默认时区), 日历字段同 java.util.Calendar
 */
public class TimeUtil {

	/**
	 * Throws IllegalArgumentException, raised in Util, when date does not match pattern.
	 */
	private static Calendar parse(String date, String pattern) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Util.dateStringToLong(date, pattern));
		return c;
	}

	private static String format(Calendar c, String pattern) {
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	/** 今日0点 */
	public static long getDay0() {
		return Util.getBeforDayMin(0);
	}

	/** 本月1日0点 */
	public static long getMon0() {
		Calendar c = Calendar.getInstance();
		// Starts from today's midnight, so only the day has to be reset; for example, the 17th at
		// 09:30 becomes the 1st at 00:00.
		c.setTimeInMillis(getDay0());
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}

	/** 本年1月1日0点 */
	public static long getYear0() {
		Calendar c = Calendar.getInstance();
		// Builds on getMon0, so the day and time are already the 1st at midnight; moving the month
		// to January gives January 1.
		c.setTimeInMillis(getMon0());
		c.set(Calendar.MONTH, Calendar.JANUARY);
		return c.getTimeInMillis();
	}

	public static boolean isCurrMonth(long time) {
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// The year must match too, so the same month of another year gives false.
		return now.get(Calendar.YEAR) == c.get(Calendar.YEAR) && now.get(Calendar.MONTH) == c.get(Calendar.MONTH);
	}

	public static long str2Long(String date, String pattern) {
		return Util.dateStringToLong(date, pattern);
	}

	/** which: 1 年, 2 月(1-12), 其他 日 */
	public static int getYearMonthDay(long time, int which) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		if (which == 1) {
			return c.get(Calendar.YEAR);
		}
		if (which == 2) {
			// Calendar months are zero-based, hence the +1.
			return c.get(Calendar.MONTH) + 1;
		}
		return c.get(Calendar.DAY_OF_MONTH);
	}

	/** start到end(含)每step分钟一个 "yyyy-MM-dd HH:mm" */
	public static List<String> getminuteInterval(long startTime, long endTime, int step) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(startTime);
		// Seconds and milliseconds are dropped first, so points land on whole minutes; start
		// 10:07:45, end 10:40 and step 15 yield 10:07, 10:22 and 10:37.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		List<String> list = new ArrayList<String>();
		while (c.getTimeInMillis() <= endTime) {
			list.add(format(c, "yyyy-MM-dd HH:mm"));
			c.add(Calendar.MINUTE, step);
		}
		return list;
	}

	/** date按field增减amount */
	public static String getNextOrLastTime(int field, String date, int amount, String pattern) {
		Calendar c = parse(date, pattern);
		c.add(field, amount);
		return format(c, pattern);
	}

	/** date所在月的最后一天 */
	public static String getNextMonLday(String date, String pattern) {
		Calendar c = parse(date, pattern);
		// getActualMaximum follows the month and leap years, so a leap-year February gives 29 and
		// April gives 30.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return format(c, pattern);
	}

	/** date所在年的最后一天 */
	public static String getNextYearLday(String date, String pattern) {
		Calendar c = parse(date, pattern);
		// December always has 31 days, so fixing both fields is enough; the time of day parsed
		// from date is kept.
		c.set(Calendar.MONTH, Calendar.DECEMBER);
		c.set(Calendar.DAY_OF_MONTH, 31);
		return format(c, pattern);
	}

	/** start到end("yyyy-MM-dd", 含两端所在的年/月/日)按field逐个输出 */
	public static ArrayList<String> getTimeList(String start, String end, String pattern, int field) {
		// start and end are always read as yyyy-MM-dd, whatever the output pattern is. For YEAR
		// the start moves to January 1 and for MONTH to the 1st, so the first period is included
		// even when start falls mid-period.
		Calendar c = parse(start, "yyyy-MM-dd");
		if (field == Calendar.YEAR) {
			c.set(Calendar.MONTH, Calendar.JANUARY);
		}
		if (field == Calendar.YEAR || field == Calendar.MONTH) {
			c.set(Calendar.DAY_OF_MONTH, 1);
		}
		// end is midnight of the end day, so the period containing end is still listed: a start on
		// the 15th of a month, field MONTH, and an end on the 10th two months later give three
		// months.
		long endTime = Util.dateStringToLong(end, "yyyy-MM-dd");
		ArrayList<String> list = new ArrayList<String>();
		while (c.getTimeInMillis() <= endTime) {
			list.add(format(c, pattern));
			c.add(field, 1);
		}
		return list;
	}
}
