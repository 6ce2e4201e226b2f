/*
 * Tests the EnergyMonitorService KPIs for one type-4 plant that setUp builds for each test. Two
 * meters get readings just before and after the start of today. Daily storage rows are written for
 * the first of this month, the last day of last month and that day a year earlier, along with
 * declared-capacity rows, and SystemCache is loaded last. Every expected figure in the tests is
 * derived from those fixtures. yr is 0 or 1 so that year totals include last month's row only when
 * that row falls in the current year. Runs on the first of a month are skipped through Assume.
 */
package com.fenrador.serviceImpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.fenrador.Fixture;
import com.fenrador.lang.EnergyMonitorException;
import com.fenrador.msg.session.Session;
import com.fenrador.msg.session.User;
import com.fenrador.service.EnergyMonitorService;
import com.fenrador.test.BaseJunit4Test;
import com.fenrador.util.SystemCache;
import com.fenrador.util.TimeUtil;
import com.fenrador.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class EnergyMonitorServiceTest extends BaseJunit4Test {

	static final long DAY = 86400000L;
	/**
	 * Column order for data_electric_meter rows; the value arguments in setUp follow it position
	 * by position.
	 */
	static final String METER = "device_id,data_time,em_pos_active_energy,em_pos_reactive_energy,em_jian_energy,em_feng_energy,em_ping_energy,em_gu_energy,active_power";
	@Autowired
	private EnergyMonitorService em;
	@Autowired
	private SystemCache systemCache;
	@Autowired
	private Session session;
	@Autowired
	private ApplicationContext ctx;
	private Fixture fx;
	private User user;
	private int org, pid, m1;
	private String name;
	/**
	 * The tests treat d0 as the start of today and mon0 as the start of this month.
	 */
	private long d0, mon0;
	// 上月末日在本年 (非1月) 时为1
	private double yr;

	/**
	 * Pairs each comma-separated column with the value at the same index into an alternating
	 * key/value array for fx.insert; v needs at least as many values as there are columns.
	 */
	static void row(Fixture fx, String table, String cols, Object... v) {
		String[] c = cols.split(",");
		Object[] kv = new Object[c.length * 2];
		for (int i = 0; i < c.length; i++) {
			kv[2 * i] = c[i];
			kv[2 * i + 1] = v[i];
		}
		fx.insert(table, kv);
	}

	/**
	 * Also stores a fresh org in the org field, then creates a type "0" user there with password
	 * "1" and returns the session's User.
	 */
	private User login(String tel) throws Exception {
		org = fx.org(0, "组织" + tel);
		return session.getAttribute(fx.login(fx.user(org, "0", tel), "1"));
	}

	/** 能效电站: 两块电表今日读数, 日统计(本月1日、上月末日、去年同日), 申报容量; 再加载缓存 */
	@Before
	public void setUp() throws Exception {
		d0 = Fixture.day0();
		mon0 = TimeUtil.getMon0();
		// 每月1日本月尚无日统计, 不适用
		Assume.assumeTrue(mon0 < d0);
		yr = mon0 > TimeUtil.getYear0() ? 1 : 0;
		fx = new Fixture(ctx);
		// The nanoTime suffix makes the phone and the plant name differ between runs.
		String tel = "137" + System.nanoTime() % 100000000;
		user = login(tel);
		name = "能效" + tel;
		pid = fx.plant(org, 4, name, 100, "kW", "120.15,30.28", fx.price(name, 1, 0.75, 0.5, 0.25));
		m1 = fx.device(pid, 3, null, "a" + tel);
		int m2 = fx.device(pid, 3, null, "b" + tel);
		// This row is a minute before d0, so today's figures for m1 come from the +1 min and +6
		// min rows: active 1100 − 1000 = 100, tiers 10/40/30/20.
		row(fx, "data_electric_meter", METER, m1, d0 - 60000, 900, 250, 990, 490, 190, 90, 0);
		// With the four price arguments applied to the tier deltas in order, m1 costs 10×1 +
		// 40×0.75 + 30×0.5 + 20×0.25 = 60.
		row(fx, "data_electric_meter", METER, m1, d0 + 60000, 1000, 300, 1000, 500, 200, 100, 80);
		row(fx, "data_electric_meter", METER, m1, d0 + 120000, 1050, 320, 1005, 520, 215, 110, 120);
		row(fx, "data_electric_meter", METER, m1, d0 + 360000, 1100, 350, 1010, 540, 230, 120, 40);
		// m2 adds 20 active, all in the third tier: 20 × 0.5 = 10, giving plant totals of 120
		// energy and 70 money for today.
		row(fx, "data_electric_meter", METER, m2, d0 + 60000, 0, 0, 0, 0, 0, 0, 50);
		row(fx, "data_electric_meter", METER, m2, d0 + 180000, 20, 0, 0, 0, 20, 0, 50);
		String es = "plant_id,data_time,yg,wg,price,yjian,yfeng,yping,ygu";
		Calendar c = Calendar.getInstance();
		// c is the last day of last month, one year earlier; it feeds the last-year comparison
		// series.
		c.setTimeInMillis(mon0 - DAY);
		c.add(Calendar.YEAR, -1);
		// Month-first row: 200 active, 150 reactive, price 100, tiers 1..4.
		row(fx, "electric_storage_data", es, pid, mon0, 200, 150, 100, 1, 2, 3, 4);
		row(fx, "electric_storage_data", es, pid, mon0 - DAY, 300, 0, 150, 5, 6, 7, 8);
		row(fx, "electric_storage_data", es, pid, c.getTimeInMillis(), 77, 0, 33, 0, 0, 0, 0);
		String cap = "plant_id,dec_year,dec_month,dec_capacity,cap_charge";
		int y = TimeUtil.getYearMonthDay(d0, 1), mo = TimeUtil.getYearMonthDay(d0, 2);
		// This month declares 200 of capacity with charge 30; a January row last year (charge
		// 1000) must stay out of this year's totals.
		row(fx, "elec_cap_dec", cap, pid, y, mo, 200, 30);
		row(fx, "elec_cap_dec", cap, pid, y - 1, 1, 0, 1000);
		// In January the current-month row already has month 1, so a second January row is written
		// only in other months.
		if (mo > 1) {
			row(fx, "elec_cap_dec", cap, pid, y, 1, 0, 20);
		}
		// Loaded after all rows are written, so today's values held in the cache include the
		// readings above.
		systemCache.init();
	}

	@Test
	public void elecKpiSumsTodayAndMonthRowsForCurrentMonthAndDailyRowsForPastMonth() throws Exception {
		// 今日尖峰平谷 10/40/50/20, 本月1日 1/2/3/4, 上月末日 5/6/7/8
		assertEquals(Arrays.asList("0:11.0度", "1:42.0度", "2:53.0度", "3:24.0度"), tiers(em.getElecKPI(user, mon0, d0 + DAY)));
		// A range wholly in last month uses only that month's last-day row, 5/6/7/8.
		assertEquals(Arrays.asList("0:5.0度", "1:6.0度", "2:7.0度", "3:8.0度"), tiers(em.getElecKPI(user, mon0 - 20 * DAY, mon0)));
	}

	/**
	 * Flattens each tier entry to name:valueunit so a whole result compares as one list.
	 */
	private static List<String> tiers(List<Map<String, Object>> r) {
		return r.stream().map(m -> m.get("name") + ":" + m.get("value") + m.get("unit")).collect(Collectors.toList());
	}

	@Test
	public void useElecIsSumOfMeterRowsDailyRowsAndCapacityCharges() throws Exception {
		// 今日 120 度 70 元; 本月 +200 度 100 元 +基本电费 30; 本年另有上月末日 300 度 150 元、1月基本电费 20
		Map<String, Object> r = em.getUseElec(user);
		assertEquals(120.0, r.get("dayElec"));
		assertEquals(70.0, r.get("dayElecPrice"));
		assertEquals(320.0, r.get("monthElec"));
		assertEquals(200.0, r.get("monthElecPrice"));
		// In January yr is 0 and last month's 300 and 150 + 20 drop out of the year totals.
		assertEquals(320 + 300 * yr, r.get("yearElec"));
		assertEquals(200 + 170 * yr, r.get("yearElecPrice"));
	}

	@Test
	public void useElecByElecIdIsOneMetersDayPlusPlantHistory() throws Exception {
		// 本年 = 本年至本月初的日统计 + 本月 (本月日统计 200 度 100 元 + 该表今日), 本月不重复计
		Map<String, Double> r = em.getUseElecByElecId(m1, pid);
		// Only m1 counts for today (100 energy, 60 money), while the month adds the plant's 200
		// and 100 from the daily row.
		assertEquals(100.0, r.get("dayElec"), 0);
		assertEquals(60.0, r.get("dayElecPrice"), 0);
		assertEquals(300.0, r.get("monthElec"), 0);
		assertEquals(160.0, r.get("monthElecPrice"), 0);
		assertEquals(300 + 300 * yr, r.get("yearElec"), 0);
		assertEquals(160 + 150 * yr, r.get("yearElecPrice"), 0);
		// 两块表: 电站级的本月、本年历史只计一次
		r = ((EnergyMonitorServiceImpl) em).getEByPlantId(pid);
		assertEquals(Arrays.asList(120.0, 70.0, 320.0, 170.0, 320 + 300 * yr, 170 + 150 * yr), Arrays.asList(r.get("dayElec"),
				r.get("dayElecPrice"), r.get("monthElec"), r.get("monthElecPrice"), r.get("yearElec"), r.get("yearElecPrice")));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void elecLoadKpiGivesFiveMinuteLoadAgainstDeclaredCapacity() throws Exception {
		// A ten-minute window gives three five-minute points.
		Map<String, Object> r = em.getElecLoadKpi(user, d0, d0 + 600000);
		String md = Util.longToDateString(d0, "MM-dd ");
		assertEquals(Arrays.asList(md + "00:00", md + "00:05", md + "00:10"), r.get("xData"));
		List<Map<String, Object>> y = (List<Map<String, Object>>) r.get("yData");
		// 150 fits m1's mean (80 + 120) / 2 plus m2's 50 in the first bucket; the second bucket
		// holds only m1's 40.
		assertArrayEquals(new Double[] { 150.0, 40.0, 0.0 }, (Double[]) y.get(0).get("value"));
		assertArrayEquals(new Double[] { 200.0, 200.0, 200.0 }, (Double[]) y.get(1).get("value"));
		// Third series is load over declared capacity in percent: 150 / 200 × 100 = 75 and 40 /
		// 200 × 100 = 20.
		assertArrayEquals(new Double[] { 75.0, 20.0, 0.0 }, (Double[]) y.get(2).get("value"));
		assertEquals(Arrays.asList(150.0, 200.0, 75.0), Arrays.asList(y.get(0).get("max"), y.get(1).get("max"), y.get(2).get("max")));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void elecUseKpiByDayComparesDailyRowsWithLastYearAndTakesTodayFromCache() throws Exception {
		Map<String, Object> p = new HashMap<>();
		p.put("dimension", 0);
		p.put("startTime", Util.longToDateString(mon0 - DAY, "yyyy-MM-dd"));
		p.put("endTime", Util.longToDateString(d0, "yyyy-MM-dd"));
		Map<String, Object> r = em.getElecUseKpi(user, p);
		// One point per day from the last day of last month through today; on the 3rd, d0 − mon0
		// is 2 days, so n = 4.
		int n = (int) ((d0 - mon0) / DAY) + 2;
		List<String> x = (List<String>) r.get("xData");
		assertEquals(n, x.size());
		assertEquals(Util.longToDateString(mon0 - DAY, "MM-dd"), x.get(0));
		List<Map<String, Object>> y = (List<Map<String, Object>>) r.get("yData");
		// Index 0 is last month's last day, index 1 the month's first day, and the last index is
		// today from the cache; other days are 0.
		assertEquals(series(n, 300, 200, 120), y.get(0).get("value"));
		// The last-year series lines up with this year's dates, so the 77 from c lands at index 0.
		assertEquals(series(n, 77, 0, 0), y.get(1).get("value"));
		assertEquals(series(n, 150, 100, 70), y.get(2).get("value"));
		assertEquals("度元", "" + y.get(0).get("unit") + y.get(2).get("unit"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void elecUseKpiAlignsLastYearByDateAndMovesAOneSidedMonthRangeByTwelveMonths() throws Exception {
		String es = "plant_id,data_time,yg,wg,price,yjian,yfeng,yping,ygu";
		// Rows at noon on the three dates, each with price 1.
		for (String[] v : new String[][] { { "2023-03-05", "7" }, { "2024-02-29", "3" }, { "2024-03-05", "10" } }) {
			row(fx, "electric_storage_data", es, pid, Util.dateStringToLong(v[0] + " 12", "yyyy-MM-dd HH"), v[1], 0, 1, 0, 0, 0, 0);
		}
		Map<String, Object> p = new HashMap<>();
		p.put("dimension", 0);
		// 本期含2月29日, 去年同期少一天; 反之去年同期多一天
		for (String year : new String[] { "2024", "2025" }) {
			p.put("startTime", year + "-02-20");
			p.put("endTime", year + "-03-05");
			List<Map<String, Object>> y = (List<Map<String, Object>>) em.getElecUseKpi(user, p).get("yData");
			List<Double> now = (List<Double>) y.get(0).get("value"), last = (List<Double>) y.get(1).get("value");
			assertEquals(now.size(), last.size());
			// For 2024, index 9 is Feb 29 (3) with no counterpart last year (0), and Mar 5 pairs
			// with 2023-03-05 (7). For 2025, index 9 is Mar 1 (0), and 2024's Feb 29 has no slot,
			// so last-year index 9 is 0 and the last point is 10.
			assertEquals(year.equals("2024") ? "3.0,10.0,0.0,7.0" : "0.0,0.0,0.0,10.0",
					now.get(9) + "," + now.get(now.size() - 1) + "," + last.get(9) + "," + last.get(last.size() - 1));
		}
		// Monthly dimension with one bound: the other bound is moved 12 months away, which gives
		// 13 points.
		p.put("dimension", 1);
		p.remove("startTime");
		p.put("endTime", "2023-06-15");
		assertEquals("2022-06,2023-06,13", kpiRange(p));
		p.remove("endTime");
		p.put("startTime", "2023-01-10");
		assertEquals("2023-01,2024-01,13", kpiRange(p));
	}

	private String kpiRange(Map<String, Object> p) throws Exception {
		Map<String, Object> r = em.getElecUseKpi(user, p);
		return r.get("start") + "," + r.get("end") + "," + ((List<?>) r.get("xData")).size();
	}

	/**
	 * Needs n ≥ 3, or the last value overwrites one of the first two; mon0 < d0 keeps n at 3 or
	 * more.
	 */
	private static List<Double> series(int n, double first, double second, double last) {
		List<Double> l = new ArrayList<>(Collections.nCopies(n, 0.0));
		l.set(0, first);
		l.set(1, second);
		l.set(n - 1, last);
		return l;
	}

	@Test
	public void elecQualityKpiTakesPowerFactorOfMonthAndTodayAndFineOrRewardFromTable() throws Exception {
		// 有功 200+120, 无功 150+50: 功率因数 0.85; a 标准罚 2.5%, c 标准奖 0.5%, 电费 100+70
		Map<String, Object> r = em.getElecQualityKPI(user);
		// Power factor is P / √(P² + Q²) = 320 / √(320² + 200²) ≈ 0.848.
		assertEquals(320 / Math.hypot(320, 200), (Double) r.get("powerFactor"), 1e-9);
		assertEquals(4.25, (Double) r.get("forecastFines"), 1e-9);
		assertEquals(0.0, r.get("estimateReward"));
		assertEquals(Arrays.asList(0.8, 0.8), Arrays.asList(r.get("max"), r.get("min")));
		// Switching the plant to standard 'c' turns the fine into a reward of 170 × 0.5% = 0.85.
		fx.jdbc.update("update plant_info set plant_power_factor_type='c' where id=?", pid);
		r = em.getElecQualityKPI(user);
		assertEquals(0.85, (Double) r.get("estimateReward"), 1e-9);
		assertEquals(0.0, r.get("forecastFines"));
	}

	@Test
	public void enterpriseInfoShowsThePlantCard() throws Exception {
		fx.jdbc.update("update plant_info set plant_full_address='西湖路1号', plant_introduction='简介', plant_photo='a.jpg;b.jpg' where id=?", pid);
		Map<String, Object> r = em.getEnterpriseInfo(user);
		// The expected address is a fixed prefix followed by the plant_full_address set above.
		assertEquals("浙江省杭州市西湖路1号", r.get("addr"));
		// connectTime matches today's date, the grid-connected date the fixture plant carries
		// here.
		assertEquals(Util.longToDateString(d0, "yyyy-MM-dd"), r.get("connectTime"));
		assertEquals("简介", r.get("description"));
		assertEquals(name, r.get("enterPriseName"));
		assertArrayEquals(new String[] { "a.jpg", "b.jpg" }, (String[]) r.get("photos"));
	}

	@Test
	public void userWithoutEnergyPlantGetsNullKpiAndEnergyMonitorException() throws Exception {
		String tel = "136" + System.nanoTime() % 100000000;
		User u = login(tel);
		fx.plant(org, 1, "光伏" + tel, 50, "kW", "120.15,30.28", null);
		systemCache.init();
		assertNull(em.getElecKPI(u, mon0, d0));
		try {
			em.getUseElec(u);
			fail();
		} catch (EnergyMonitorException e) {
			// The two failing calls use different message texts, and the first has no space before
			// the id.
			assertEquals("plantId isEmpty userId is" + u.getId(), e.getMessage());
		}
		try {
			em.getElecUseKpi(u, new HashMap<>());
			fail();
		} catch (EnergyMonitorException e) {
			assertEquals("plant is not exist and user id is " + u.getId(), e.getMessage());
		}
	}
}
