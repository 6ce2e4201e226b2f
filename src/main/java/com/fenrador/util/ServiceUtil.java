/*
 * Helpers for org and region trees, plant online status, and the five-minute slot axes behind
 * power curves. Org lookups walk a flat SysOrg list recursively by father id. Curve builders first
 * make slot labels with getStringTimeSegment or getStringTimeSegmentAnyDay. toSlots then drops
 * each [millisecond time, value] point into its slot, and the builder formats the values,
 * optionally scaling them to a larger unit. getNowLocationInTimes gives the slot index where a
 * daily curve is cut off.
 */
package com.fenrador.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fenrador.bean.SysAddress;
import com.fenrador.bean.SysOrg;

/**
 * 业务工具: 组织树、区域树、电站状态、日出日落、功率曲线时段(每5分钟一个时段, JVM默认时区)
 */
public class ServiceUtil {

	/**
	 * Slot width in minutes, shared by every axis and bucket calculation below.
	 */
	private static final int STEP = 5;

	/** 把orgId的所有下级组织id追加到list后返回 */
	public static List<String> getTree(List<SysOrg> orgList, String orgId, List<String> list) {
		for (SysOrg org : orgList) {
			// Ids are compared as strings, so a null father id becomes "null".
			if (orgId.equals(String.valueOf(org.getFatherId()))) {
				list.add(String.valueOf(org.getId()));
				// Depth-first: each child's descendants follow it directly, e.g. A with children
				// B, C and B's child D gives B, D, C. Father links must form a tree or the
				// recursion never ends.
				getTree(orgList, String.valueOf(org.getId()), list);
			}
		}
		return list;
	}

	/** 把orgId及其各级上级组织id(自下而上)追加到list后返回 */
	public static List<String> getFatherTreeList(List<SysOrg> orgList, String orgId, List<String> list) {
		// orgId is added first, even when no org with that id exists.
		list.add(orgId);
		for (SysOrg org : orgList) {
			if (orgId.equals(String.valueOf(org.getId()))) {
				// A null or 0 father id marks a root and ends the climb; break stops the scan at
				// the first match.
				if (org.getFatherId() != null && org.getFatherId() != 0) {
					getFatherTreeList(orgList, String.valueOf(org.getFatherId()), list);
				}
				break;
			}
		}
		return list;
	}

	/** fatherName的下一级区域(按经纬度和级别去重) */
	public static List<RegionChildNode> getRegionTree(List<SysAddress> list, String fatherName) {
		List<RegionChildNode> childList = new ArrayList<>();
		Set<String> keys = new HashSet<>();
		for (SysAddress adr : list) {
			// keys.add runs only after the parent name matches, so only matching entries are
			// deduplicated. The key joins X, Y and level text, and the first entry in list order
			// wins.
			String key = adr.getLocationX() + adr.getLocationY() + adr.getLevel();
			if (fatherName.equals(adr.getFatherName()) && keys.add(key)) {
				RegionChildNode node = new RegionChildNode();
				node.setId(adr.getName());
				node.setName(adr.getAreaName());
				node.setFatherId(adr.getFatherName());
				// Stored as Y then X to match the node's latitude-then-longitude order; the node
				// id is the address name and its name is the area name.
				node.setLocation(new String[] { adr.getLocationY(), adr.getLocationX() });
				childList.add(node);
			}
		}
		return childList;
	}

	/**
	 * 电站状态: 0 正常(SystemCache中有该电站今日实时数据: 储能电站为plantCurrentEnergyPower, 其他为currentDataOfPlant),
	 * 2 离线(无今日实时数据); 1、3、4 本规则不产生
	 */
	public static int getPlantStatus(String plantId) {
		Map<String, Double> current = SystemCache.currentDataOfPlant.get(plantId);
		// A type "2" plant is online when SystemCache holds a real-time PCS power for it, which
		// reInit sets only for plants with PCS rows today. Other plants need a non-empty
		// current-data map.
		if ("2".equals(SystemCache.plantTypeList.get(plantId)) ? SystemCache.plantCurrentEnergyPower.containsKey(plantId)
				: current != null && !current.isEmpty()) {
			return 0;
		}
		return 2;
	}

	/** 按units逐级除以step换算, 返回{value(两位小数), unit} */
	public static Map<String, Object> changeUnit(String[] units, double value, int step) {
		int k = 0;
		double div = 1;
		// Moves up one unit each time |value| reaches the next multiple, but never past the last
		// unit. E.g. units {W, kW, MW}, step 1000, value 2500000: div becomes 1000, then 1000000,
		// giving 2.5 MW.
		while (k < units.length - 1 && Math.abs(value) >= div * step) {
			div *= step;
			k++;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("value", round2(value / div));
		map.put("unit", units[k]);
		return map;
	}

	public static String getSunRise(String date, double longitude, double latitude) {
		return sunTime(date, longitude, latitude, true);
	}

	public static String getSunSet(String date, double longitude, double latitude) {
		return sunTime(date, longitude, latitude, false);
	}

	/** 日出日落时刻(天顶角90.833°), 按默认时区输出"HH:mm"; 极昼为00:00至23:59, 极夜日出日落皆为正午 */
	private static String sunTime(String date, double lng, double lat, boolean rise) {
		// date must be ISO yyyy-MM-dd, and longitude is in degrees, east positive.
		LocalDate day = LocalDate.parse(date.trim());
		double lngHour = lng / 15;
		// t estimates the event as a fractional day of the year: 06:00 local for sunrise or 18:00
		// for sunset, shifted by longitude in hours.
		double t = day.getDayOfYear() + ((rise ? 6 : 18) - lngHour) / 24;
		double m = 0.9856 * t - 3.289;
		// m is the sun's mean anomaly and l its true longitude, wrapped into [0, 360).
		double l = norm(m + 1.916 * sin(m) + 0.020 * sin(2 * m) + 282.634, 360);
		double ra = norm(Math.toDegrees(Math.atan(0.91764 * Math.tan(Math.toRadians(l)))), 360);
		// Moves the right ascension into the same 90-degree quadrant as l, then converts it from
		// degrees to hours.
		ra = (ra + Math.floor(l / 90) * 90 - Math.floor(ra / 90) * 90) / 15;
		double sinDec = 0.39782 * sin(l);
		double cosDec = Math.cos(Math.asin(sinDec));
		// cosH is the cosine of the hour angle at zenith 90.833 degrees: above 1 the sun stays
		// below the horizon all day, below -1 it stays above.
		double cosH = (Math.cos(Math.toRadians(90.833)) - sinDec * sin(lat)) / (cosDec * Math.cos(Math.toRadians(lat)));
		// The sun never sets, so the whole day is returned.
		if (cosH < -1) {
			return rise ? "00:00" : "23:59";
		}
		// Clamping to 1 turns polar night into an hour angle of 0, so rise and set both fall at
		// solar noon.
		double h = Math.toDegrees(Math.acos(Math.min(1, cosH)));
		h = (rise ? 360 - h : h) / 15;
		// Local time minus the longitude hours gives UT, wrapped into [0, 24).
		double ut = norm(h + ra - 0.06571 * t - 6.622 - lngHour, 24);
		// UT is rounded to whole minutes, added to UTC midnight of the date and shown in the JVM
		// zone. E.g. UT 22.5 at UTC+8 shows 06:30; it falls on the next calendar day, but only
		// HH:mm is kept.
		long ms = day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() + Math.round(ut * 60) * 60000L;
		ZonedDateTime local = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault());
		return String.format("%02d:%02d", local.getHour(), local.getMinute());
	}

	private static double sin(double deg) {
		return Math.sin(Math.toRadians(deg));
	}

	private static double norm(double v, double range) {
		// Also maps negatives into [0, range), e.g. -30 with 360 gives 330.
		return ((v % range) + range) % range;
	}

	private static int toMinute(String hhmm) {
		String[] p = hhmm.trim().split(":");
		// Expects H:mm or HH:mm; missing minutes throw ArrayIndexOutOfBoundsException, and
		// non-digits throw NumberFormatException.
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	/** from到to("HH:mm")的时段, 起点对齐到5分钟, 至少一个 */
	public static List<String> getStringTimeSegment(String from, String to) {
		// The start rounds down to a slot, e.g. 06:13 becomes 06:10; the end stays exact.
		int start = toMinute(from) / STEP * STEP;
		int end = toMinute(to);
		List<String> list = new ArrayList<>();
		int m = start;
		// do-while always emits the first slot, even when to is before from. E.g. 06:13 to 06:25
		// gives 06:10, 06:15, 06:20, 06:25.
		do {
			list.add(String.format("%02d:%02d", m / 60, m % 60));
			m += STEP;
		} while (m <= end);
		return list;
	}

	/** 当前时刻所在时段 "HH:mm" */
	public static String getNowTimeInTimes() {
		Calendar c = Calendar.getInstance();
		// Uses the JVM default zone; e.g. 14:37 gives 14:35.
		int m = (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) / STEP * STEP;
		return String.format("%02d:%02d", m / 60, m % 60);
	}

	/** curTime所在时段的下标: 早于首个时段为0, 晚于末个时段为最后一个 */
	public static int getNowLocationInTimes(String curTime, List<String> timeList) {
		int i = 0;
		// Text comparison works because labels are zero-padded HH:mm. E.g. 14:37 over 14:30,
		// 14:35, 14:40 gives index 1. An empty list gives 0.
		while (i + 1 < timeList.size() && timeList.get(i + 1).compareTo(curTime) <= 0) {
			i++;
		}
		return i;
	}

	/** start到end("yyyy-MM-dd HH:mm")的时段, 起点对齐到5分钟, 至少一个 */
	public static List<String> getStringTimeSegmentAnyDay(String start, String end) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Util.strFormate(start, "yyyy-MM-dd HH:mm"));
		// Minutes round down to a slot, e.g. 10:07 becomes 10:05; labels carry the date, so the
		// axis can span several days.
		c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) / STEP * STEP);
		long endTime = Util.strFormate(end, "yyyy-MM-dd HH:mm");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		List<String> list = new ArrayList<>();
		do {
			list.add(sdf.format(c.getTime()));
			c.add(Calendar.MINUTE, STEP);
		} while (c.getTimeInMillis() <= endTime);
		return list;
	}

	/**
	 * 把[毫秒时间, 数值]落到时段上, 同一时段取时间最新的点; 时段外和数值为null的点略去。
	 * base为首个时段的起点: byDay时为当日分钟数(点按其当日时刻落段), 否则为毫秒时间
	 */
	private static Double[] toSlots(List<Object[]> data, int size, long base, boolean byDay) {
		Double[] values = new Double[size];
		long[] times = new long[size];
		Calendar c = Calendar.getInstance();
		for (Object[] point : data) {
			if (point[1] == null) {
				continue;
			}
			// point[0] is parsed from its text, so it may be a Long, an Integer or a numeric
			// String.
			long time = Long.parseLong(String.valueOf(point[0]));
			long offset = time - base;
			if (byDay) {
				c.setTimeInMillis(time);
				// For daily curves only the point's clock time in the JVM zone counts, and the
				// date is ignored. E.g. base 370 (06:10) and a point at 06:23 give 13 minutes,
				// which is slot 2.
				offset = (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) - base) * 60000L;
			}
			// Negative offsets become -1 explicitly, since integer division would put -3 minutes
			// into slot 0.
			int i = offset < 0 ? -1 : (int) (offset / (STEP * 60000L));
			// When several points share a slot, the latest time wins; on equal times, >= lets the
			// later point in the list win.
			if (i >= 0 && i < size && (values[i] == null || time >= times[i])) {
				values[i] = Util.getDouble(point[1]);
				times[i] = time;
			}
		}
		return values;
	}

	/**
	 * 当日曲线: 时段为riseTime到setTime, 取到nowLocation为止(之前无数据的时段为"0", 之后为"");
	 * 按最大值的绝对值选单位, 逐级除以step(units依次为1、step、step²…倍)。
	 * 返回 {name, xData 时段, yData1 各时段数值(两位小数), unit, maxValue 换算后的最大值}
	 */
	public static Map<String, Object> loadParamForCurrentList(String riseTime, String setTime, List<Object[]> data,
			int nowLocation, String name, String[] units, int step) {
		List<String> times = getStringTimeSegment(riseTime, setTime);
		// The segment list always has at least one slot, so times.get(0) exists.
		Double[] values = toSlots(data, times.size(), toMinute(times.get(0)), true);
		double max = 0;
		double maxAbs = 0;
		// Only slots up to nowLocation count. max starts at 0, so an all-negative curve reports 0,
		// while maxAbs still picks the unit.
		for (int i = 0; i < values.length && i <= nowLocation; i++) {
			if (values[i] != null) {
				max = Math.max(max, values[i]);
				maxAbs = Math.max(maxAbs, Math.abs(values[i]));
			}
		}
		int k = 0;
		double div = 1;
		// Same climb as changeUnit, but driven by the largest magnitude so every slot shares one
		// unit; e.g. 1500 with step 1000 gives the second unit and 1.5.
		while (k < units.length - 1 && maxAbs >= div * step) {
			div *= step;
			k++;
		}
		String[] yData = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			// Slots after nowLocation are blank; earlier slots without data become "0.0".
			yData[i] = i > nowLocation ? "" : String.valueOf(values[i] == null ? 0.0 : round2(values[i] / div));
		}
		Map<String, Object> result = new HashMap<>();
		result.put("name", name);
		result.put("xData", times.toArray(new String[0]));
		result.put("yData1", yData);
		result.put("unit", units[k]);
		// The maximum is scaled by the same divisor as the slots.
		result.put("maxValue", round2(max / div));
		return result;
	}

	/** 同loadParamForCurrentList, 数值放在"data"下, 作为多序列图的一条序列 */
	public static Map<String, Object> loadParamForCurrentListMulti(String riseTime, String setTime, List<Object[]> data,
			int nowLocation, String name, String[] units, int step) {
		Map<String, Object> result = loadParamForCurrentList(riseTime, setTime, data, nowLocation, name, units, step);
		// Moves the slot values from yData1 to data and leaves the other entries unchanged.
		result.put("data", result.remove("yData1"));
		return result;
	}

	/** 实时功率曲线(千瓦/兆瓦/吉瓦) */
	public static Map<String, Object> loadParamForCurrentPower(String riseTime, String setTime, List<Object[]> data,
			int nowLocation) {
		return loadParamForCurrentList(riseTime, setTime, data, nowLocation, "电站实时功率",
				new String[] { "千瓦", "兆瓦", "吉瓦" }, 1000);
	}

	/** 历史曲线的一条序列: {name 设备名-字段名, unit, value 各时段数值(两位小数, 无数据为"")} */
	public static Map<String, Object> loadParamForTimeList(String start, String end, List<Object[]> data, String label,
			String unit, String deviceName) {
		List<String> times = getStringTimeSegmentAnyDay(start, end);
		// Here base is the first label's millisecond time, so a point's date matters, unlike on
		// the daily curve.
		Double[] values = toSlots(data, times.size(), Util.strFormate(times.get(0), "yyyy-MM-dd HH:mm"), false);
		List<String> value = new ArrayList<>();
		for (Double v : values) {
			// Slots without data become "" here, not "0.0".
			value.add(v == null ? "" : String.valueOf(round2(v)));
		}
		Map<String, Object> result = new HashMap<>();
		result.put("name", deviceName + "-" + label);
		result.put("unit", unit);
		result.put("value", value);
		return result;
	}

	/** 理论曲线: 两端为0、中间为max的抛物线, 与yData1等长 */
	public static String[] getParabola(String[] yData1, double max) {
		int n = yData1.length;
		// c is the centre index, and x runs from -1 at the first slot to 1 at the last. E.g. n 5,
		// max 10 gives 0.0, 7.5, 10.0, 7.5, 0.0; a single slot gets max.
		double c = (n - 1) / 2.0;
		String[] result = new String[n];
		for (int i = 0; i < n; i++) {
			double x = c == 0 ? 0 : (i - c) / c;
			result[i] = String.valueOf(round2(max * (1 - x * x)));
		}
		return result;
	}

	private static double round2(double v) {
		// Same half-up two-decimal rounding as ApproUtil.
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}
}
