/*
 * Sorts lists of beans in place by one or more properties, read through getters found by
 * reflection. Values are compared with a mixed order that handles nulls, numbers and natural
 * strings. The first property that differs decides, and each property can sort ascending or
 * descending.
 */
package com.fenrador.util;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

/**
 * 按bean属性(经getter取值)排序, true为升序
 */
public class ListUtils {

	/** 按各属性依次排序, asc[i]对应props[i] */
	public static <T> void sort(List<T> list, final String[] props, final boolean[] asc) {
		if (list == null || list.isEmpty()) {
			return;
		}
		final Method[] getters = new Method[props.length];
		for (int i = 0; i < props.length; i++) {
			// Getters are looked up once on the first element's class, so every element must have
			// them; asc must be at least as long as props.
			getters[i] = getter(list.get(0).getClass(), props[i]);
		}
		Collections.sort(list, (a, b) -> {
			for (int i = 0; i < getters.length; i++) {
				int c = compare(get(getters[i], a), get(getters[i], b));
				if (c != 0) {
					// Descending only negates the result, so nulls come first when ascending and
					// last when descending.
					return asc[i] ? c : -c;
				}
			}
			return 0;
		});
	}

	/** 各属性同一排序方向 */
	public static <T> void sort(List<T> list, boolean asc, String[] props) {
		boolean[] ascs = new boolean[props.length];
		for (int i = 0; i < ascs.length; i++) {
			ascs[i] = asc;
		}
		sort(list, props, ascs);
	}

	private static Method getter(Class<?> cls, String prop) {
		// The property name is capitalised, e.g. plantName gives getPlantName, and isPlantName is
		// tried next for boolean properties.
		String name = Character.toUpperCase(prop.charAt(0)) + prop.substring(1);
		try {
			return cls.getMethod("get" + name);
		} catch (NoSuchMethodException e) {
			try {
				return cls.getMethod("is" + name);
			} catch (NoSuchMethodException e2) {
				throw new IllegalArgumentException("无此排序属性: " + prop);
			}
		}
	}

	private static Object get(Method m, Object bean) {
		try {
			return m.invoke(bean);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 数值(含数字字符串)按大小比较; 其余按字符串比较, 其中的数字段按数值; null < 非数值 < 数值 */
	private static int compare(Object x, Object y) {
		Double dx = number(x);
		Double dy = number(y);
		// Each value gets a rank, so values of different kinds sort by rank before content.
		int rx = x == null ? 0 : dx == null ? 1 : 2;
		int ry = y == null ? 0 : dy == null ? 1 : 2;
		if (rx != ry) {
			return rx - ry;
		}
		if (rx == 2) {
			return Double.compare(dx, dy);
		}
		// Two nulls are equal; two non-numeric values use natural order, e.g. "a9" before "a10".
		return rx == 0 ? 0 : natural(x.toString(), y.toString());
	}

	private static Double number(Object o) {
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		if (o instanceof String) {
			try {
				return Double.valueOf(((String) o).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	/** 如 "2024/3/2" < "2024/3/10" */
	private static int natural(String a, String b) {
		int i = 0;
		int j = 0;
		while (i < a.length() && j < b.length()) {
			if (digit(a.charAt(i)) && digit(b.charAt(j))) {
				int si = i;
				int sj = j;
				while (i < a.length() && digit(a.charAt(i))) {
					i++;
				}
				while (j < b.length() && digit(b.charAt(j))) {
					j++;
				}
				// Leading zeros are stripped but one digit is kept, so "007" becomes "7" and "000"
				// becomes "0".
				String na = a.substring(si, i).replaceFirst("^0+(?=.)", "");
				String nb = b.substring(sj, j).replaceFirst("^0+(?=.)", "");
				// Digit runs compare by length first, then as text, which orders numbers of any
				// size without parsing; e.g. 10 against 9 is decided by length 2 > 1.
				int c = na.length() != nb.length() ? na.length() - nb.length() : na.compareTo(nb);
				if (c != 0) {
					return c;
				}
			} else {
				if (a.charAt(i) != b.charAt(j)) {
					return a.charAt(i) - b.charAt(j);
				}
				i++;
				j++;
			}
		}
		// If one string runs out first, the one with more characters left is larger. If the rest
		// is equal, plain compareTo separates strings such as "01" and "1".
		int c = (a.length() - i) - (b.length() - j);
		return c != 0 ? c : a.compareTo(b);
	}

	private static boolean digit(char c) {
		return c >= '0' && c <= '9';
	}
}
