/*
 * Rescales numbers held in maps so that a group of figures shares one readable unit. Each
 * converter first finds the largest absolute value among entries in the base unit and picks a
 * divisor from that maximum. It then divides and rounds each such entry in place through
 * ApproUtil.getRoundDouble and rewrites its unit. Entries in other units are left unchanged.
 */
package com.fenrador.util;

import java.util.List;
import java.util.Map;

import com.fenrador.constant.UNIT;

/**
 * 单位换算
 */
public class UnitUtil {

	/** kW/MW/GW 换算为 kW */
	public static double elecUnit2KW(double value, String unit) {
		if ("MW".equalsIgnoreCase(unit)) {
			return value * 1000;
		}
		if ("GW".equalsIgnoreCase(unit)) {
			return value * 1000000;
		}
		return value;
	}

	/** 单位为"度"的各项按其中最大值统一换算为度/万度/亿度 */
	public static void ConvertElec01(List<Map<String, Object>> list) {
		double max = 0;
		for (Map<String, Object> m : list) {
			if ("度".equals(m.get("unit"))) {
				// The absolute value is used, so a large negative figure also moves the whole
				// group to the bigger unit.
				max = Math.max(max, Math.abs(Util.getDouble(m.get("value"))));
			}
		}
		double div = 1;
		String unit = "度";
		// The higher threshold is tested first. Below both thresholds the divisor stays 1, but
		// values are still rounded and keep their unit.
		if (max >= UNIT.ELEC.getTraH2()) {
			div = UNIT.ELEC.getTraH2();
			unit = "亿度";
		} else if (max >= UNIT.ELEC.getTraH1()) {
			div = UNIT.ELEC.getTraH1();
			unit = "万度";
		}
		for (Map<String, Object> m : list) {
			if ("度".equals(m.get("unit"))) {
				m.put("value", ApproUtil.getRoundDouble(Util.getDouble(m.get("value")) / div));
				m.put("unit", unit);
			}
		}
	}

	/** yData中单位为"千瓦"的序列按其最大值统一换算为千瓦/兆瓦/吉瓦, 其他序列不变 */
	public static void ConvertElec02(Map<String, Object> result) {
		List<?> yData = (List<?>) result.get("yData");
		double max = 0;
		for (Object o : yData) {
			Map<?, ?> m = (Map<?, ?>) o;
			if ("千瓦".equals(m.get("unit"))) {
				max = Math.max(max, Math.abs(Util.getDouble(m.get("max"))));
			}
		}
		double div = 1;
		String unit = "千瓦";
		// For example, a largest max of 2500 gives divisor 1000, so a value of 1250 becomes 1.25
		// in megawatts.
		if (max >= 1000000) {
			div = 1000000;
			unit = "吉瓦";
		} else if (max >= 1000) {
			div = 1000;
			unit = "兆瓦";
		}
		// Unlike ConvertElec01, nothing is rounded or rewritten when the maximum is under 1000.
		if (div == 1) {
			return;
		}
		for (Object o : yData) {
			@SuppressWarnings("unchecked")
			Map<String, Object> m = (Map<String, Object>) o;
			if ("千瓦".equals(m.get("unit"))) {
				// value must be a Double[] and is rewritten in its own array, so anyone holding
				// that array sees the new numbers.
				Double[] value = (Double[]) m.get("value");
				for (int i = 0; i < value.length; i++) {
					value[i] = ApproUtil.getRoundDouble(value[i] / div);
				}
				m.put("max", ApproUtil.getRoundDouble(Util.getDouble(m.get("max")) / div));
				m.put("unit", unit);
			}
		}
	}
}
