/*
 * Checks that Util.parseURL turns JSON text into mutable nested maps and lists with Integer
 * numbers. Also checks that the blank checks in Util and StringUtil treat null, empty and the
 * literal text null as blank.
 */
package com.fenrador.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

@SuppressWarnings("unchecked")
public class UtilTest {

	@Test
	public void parseURLGivesMutableNestedMapsListsAndIntegers() {
		Map<String, Object> m = Util.parseURL("{\"type\":[1,2],\"addr\":{\"location\":\"120,30\"},\"owner\":[{\"tel\":\"139\"}],\"n\":5}");
		// The put succeeds only if the returned map is mutable. The later add and put check the
		// same for the nested list and map.
		m.put("uId", "7");
		assertEquals("7", m.get("uId"));
		assertEquals(Integer.class, m.get("n").getClass());
		List<Integer> types = (List<Integer>) m.get("type");
		// Unboxing into an int throws ClassCastException if the parser produced another number
		// type.
		int first = types.get(0);
		assertEquals(1, first);
		types.add(3);
		Map<String, Object> addr = (Map<String, Object>) m.get("addr");
		addr.put("detail", "x");
		assertEquals("120,30", addr.get("location"));
		assertEquals("139", ((List<Map<String, String>>) m.get("owner")).get(0).get("tel"));
	}

	@Test
	public void blankChecksTreatTheTextNullAsBlank() {
		for (String s : new String[] { null, "", "null" }) {
			assertTrue(!Util.isNotBlank(s) && Util.isEmpty(s) && StringUtil.isBlank(s));
		}
		// A non-empty text such as 0 counts as non-blank in all three checks.
		assertTrue(Util.isNotBlank("0") && !Util.isEmpty("0") && !StringUtil.isBlank("0"));
		// isNotBlank also accepts collections and maps, treating empty ones as blank.
		assertFalse(Util.isNotBlank(Collections.emptyList()) || Util.isNotBlank(Collections.emptyMap()));
		assertTrue(Util.isNotBlank(Arrays.asList("a")) && Util.isNotBlank(Collections.singletonMap("k", 1)));
	}
}
