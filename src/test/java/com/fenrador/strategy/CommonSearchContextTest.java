/*
 * Checks strategy-based plant search against the test's Spring container. Before each test, the
 * injected context is installed into SpringUtil. A Fixture then creates an organisation and three
 * plants. orderAndGetInfo is called with their ids and a SearchCondition that gives a strategy
 * name, start offset and length. The tests check the totals, the page contents and the messages
 * thrown for bad strategy names.
 */
package com.fenrador.strategy;

import static org.junit.Assert.*;

import com.fenrador.Fixture;
import com.fenrador.bean.PlantInfo;
import com.fenrador.strategy.CommonSerch.CommonSearchContext;
import com.fenrador.strategy.CommonSerch.CommonSearchException;
import com.fenrador.strategy.CommonSerch.SearchCondition;
import com.fenrador.test.BaseJunit4Test;
import com.fenrador.util.SpringUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

@SuppressWarnings("unchecked")
public class CommonSearchContextTest extends BaseJunit4Test {

	@Autowired
	private ApplicationContext ctx;
	@Autowired
	private CommonSearchContext search;

	@Before
	public void useThisContext() {
		// 同一 JVM 中别的测试 (Jetty) 启动过的容器会替换 SpringUtil 的容器
		new SpringUtil().setApplicationContext(ctx);
	}

	@Test
	public void searchByStrategyNameGivesThePagesPlantsAndTotals() {
		Fixture fx = new Fixture(ctx);
		int org = fx.org(0, "搜索组织");
		int a = fx.plant(org, 1, "搜索站A", 300, "kW", "120,30", null), b = fx.plant(org, 1, "搜索站B", 100, "kW", "120,30", null),
				c = fx.plant(org, 1, "搜索站C", 200, "kW", "120,30", null);
		List<Integer> ids = Arrays.asList(c, a, b);
		// With start 1 and length 1 the page holds only the second plant of the Default ordering,
		// asserted to be A. Both totals still count all three ids.
		Map<String, Object> r = search.orderAndGetInfo(ids, cond("Default", 1, 1));
		assertEquals(Arrays.asList(3, 3), Arrays.asList(r.get("recordsTotal"), r.get("recordsFiltered")));
		List<PlantInfo> page = (List<PlantInfo>) r.get("plantsInfo");
		assertEquals(1, page.size());
		assertEquals("搜索站A", page.get(0).getPlantName());
		// The test expects length 0 to return all three plants. They are compared as a set, so the
		// capacity order itself is not checked.
		r = search.orderAndGetInfo(ids, cond("capacity", 0, 0));
		assertEquals(3, r.get("recordsTotal"));
		HashSet<Integer> got = new HashSet<>();
		for (PlantInfo p : (List<PlantInfo>) r.get("plantsInfo")) {
			got.add(p.getId());
		}
		assertEquals(new HashSet<>(ids), got);
	}

	@Test
	public void searchRefusesIllegalAndUnknownStrategyNames() {
		// Each row pairs a strategy name with its expected message. Names starting with a digit or
		// underscore fail as illegal, while a well-formed unknown name fails at creation.
		String[][] cases = { { "1capacity", "CommonSearch策略名非法!" }, { "_default", "CommonSearch策略名非法!" },
				{ "noSuchOrder", "CommonSearch策略创建失败!" } };
		for (String[] k : cases) {
			try {
				search.orderAndGetInfo(Collections.<Integer>emptyList(), cond(k[0], 0, 0));
				// Reached only when no CommonSearchException was thrown, and reports the offending
				// name.
				fail(k[0]);
			} catch (CommonSearchException e) {
				assertEquals(k[1], e.getMessage());
			}
		}
	}

	/**
	 * Builds a condition from only the strategy name and paging window, leaving other fields
	 * unset.
	 */
	private static SearchCondition cond(String name, int start, int length) {
		SearchCondition c = new SearchCondition();
		c.setOrderName(name);
		c.setStart(start);
		c.setLength(length);
		return c;
	}
}
