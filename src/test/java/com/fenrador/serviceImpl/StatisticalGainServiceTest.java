/*
 * Integration tests that post requests to the StatisticalGain endpoints and compare the JSON
 * answers with sums worked out by hand from seeded rows. Each test builds its own plant, inserts
 * device and statistic rows through the shared row helper, and then calls systemCache.init() so
 * the endpoints can see the new devices. The pv helper seeds inverter rows at today's first
 * daylight slot and keeps the string inverter id in s1, because the curve answers list that
 * device.
 */
package com.fenrador.serviceImpl;

import static com.fenrador.serviceImpl.EnergyMonitorServiceTest.DAY;
import static com.fenrador.serviceImpl.EnergyMonitorServiceTest.row;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrador.Fixture;
import com.fenrador.test.BaseJunit4Test;
import com.fenrador.util.ServiceUtil;
import com.fenrador.util.SystemCache;
import com.fenrador.util.Util;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class StatisticalGainServiceTest extends BaseJunit4Test {

	/**
	 * Column order for the row helper: device, time, active power, daily energy, total energy.
	 */
	static final String INV = "device_id,data_time,active_power,daily_energy,total_energy";
	@Autowired
	private SystemCache systemCache;
	@Autowired
	private ApplicationContext ctx;
	private Fixture fx;
	private String today;
	private long d0;
	/**
	 * Set by pv. Both curve calls expect the devices list to hold only this string inverter.
	 */
	private int s1;

	@Before
	public void setUp() {
		fx = new Fixture(ctx);
		d0 = Fixture.day0();
		today = Util.longToDateString(d0, "yyyy-MM-dd");
	}

	/** 电站 (首档电价 0.5 元) */
	private int plant(int type) {
		// The nanoTime suffix gives each call its own organisation and plant name, so tests do not
		// collide.
		String n = "收益" + type + "-" + System.nanoTime();
		// The tests price today's energy at 0.5 per unit, for example 20 units give 10.
		return fx.plant(fx.org(0, n), type, n, 50, "kW", "120.15,30.28", fx.price(n, 0.5, 0.9, 0.7, 0.3));
	}

	/** 光伏电站: 今日日出时段 t0 起的逆变器数据, 日统计; 返回 t0 */
	private long pv(int pid) {
		// Slot 0 is the first time slot between sunrise and sunset at the plant's coordinates, so
		// t0 lies in daylight today.
		List<String> slots = ServiceUtil.getStringTimeSegment(ServiceUtil.getSunRise(today, 120.15, 30.28),
				ServiceUtil.getSunSet(today, 120.15, 30.28));
		long t0 = Util.dateStringToLong(today + " " + slots.get(0), "yyyy-MM-dd HH:mm");
		int c1 = fx.device(pid, 1, null, "c1" + pid), c2 = fx.device(pid, 1, null, "c2" + pid);
		s1 = fx.device(pid, 2, null, "s1" + pid);
		// This row is one day earlier at the same clock time, and the curve assertions expect it
		// to leave no trace in today's slots.
		row(fx, "data_central_inverter", INV, c1, t0 - DAY, 9, 40, 1000);
		// At t0 the three inverters sum to 2 + 1.5 + 1.5 = 5.0. Five minutes later only c1
		// reports, giving 2.5.
		row(fx, "data_central_inverter", INV, c1, t0, 2, 10, 1010);
		row(fx, "data_central_inverter", INV, c1, t0 + 300000, 2.5, 12, 1012);
		row(fx, "data_central_inverter", INV, c2, t0, 1.5, 3, 503);
		row(fx, "data_string_inverter", INV, s1, t0, 1.5, 5, 205);
		String isd = "plant_id,data_time,daily_energy,daily_price";
		// Daily statistics dated before today add up to 30 + 50 = 80 units and 15 + 25 = 40 in
		// income. The 999 row is dated today and the history totals leave it out.
		row(fx, "inventer_storage_data", isd, pid, d0 - DAY, 30, 15);
		row(fx, "inventer_storage_data", isd, pid, d0 - 2 * DAY, 50, 25);
		row(fx, "inventer_storage_data", isd, pid, d0, 999, 999);
		// Must run after the inserts, or the cache would hold no devices for the new plant.
		systemCache.init();
		return t0;
	}

	/**
	 * Sends the key/value pairs to /StatisticalGain/<method>.do and parses the reply as a JSON
	 * object.
	 */
	private JSONObject call(String method, Object... kv) throws Exception {
		return JSON.parseObject(fx.post("/StatisticalGain/" + method + ".do", kv));
	}

	@Test
	public void pvPowerCurveSumsCentralAndStringInvertersPerTime() throws Exception {
		int pid = plant(1);
		long t0 = pv(pid);
		JSONObject r = call("getPowerAndDataTime", "pId", pid, "time", today, "plantInfo", JSON.parse("{loaction:'120.15,30.28'}"));
		// 首个时段总在当前时刻之前或即是当前时段
		assertEquals("5.0", r.getJSONArray("yData1").get(0));
		assertEquals("千瓦", r.get("unit"));
		assertEquals(r.getJSONArray("xData").size(), r.getJSONArray("yData2").size());
		assertEquals(Arrays.asList(s1), r.get("devices"));
		// Passes an explicit 00:00–23:55 range and nowLocation 287. A day has 288 five-minute
		// slots, and 23:55 is slot 287, the last one.
		r = call("getPowerAndDataTime", "riseTime", "00:00", "setTime", "23:55", "deviceMap", SystemCache.deviceOfPlant.get(pid),
				"pId", pid, "nowLocation", 287);
		// The slot index of t0 counts five-minute steps from midnight. For example, a t0 of 05:10
		// gives 310 / 5 = 62.
		int i = (int) ((t0 - d0) / 300000);
		JSONArray y = r.getJSONArray("yData1");
		assertEquals(Arrays.asList("0.0", "5.0", "2.5", "0.0"), Arrays.asList(y.get(i - 1), y.get(i), y.get(i + 1), y.get(287)));
		assertEquals(Arrays.asList(s1), r.get("devices"));
	}

	@Test
	public void storagePowerCurvesAndTodayFromPcsRows() throws Exception {
		int pid = plant(2);
		// Type 9 devices are the ones whose rows go into data_pcs.
		int p1 = fx.device(pid, 9, null, "p1" + pid), p2 = fx.device(pid, 9, null, "p2" + pid);
		String pcs = "device_id,data_time,active_power,power_bat,daily_pos_energy,total_pos_energy";
		// At 00:01, p1 (30, -10) and p2 (20, -5) give slot 0 an active power of 50 and a battery
		// power of -15. The 03:00 row lands in slot 36 (180 / 5).
		row(fx, "data_pcs", pcs, p1, d0 + 60000, 30, -10, 5, 105);
		row(fx, "data_pcs", pcs, p1, d0 + 3 * 3600000, 10, 4, 8, 108);
		row(fx, "data_pcs", pcs, p2, d0 + 60000, 20, -5, 2, 202);
		systemCache.init();
		JSONObject r = call("getPowerAndDataTime", "pId", pid, "time", today, "plantInfo", new JSONObject());
		assertEquals(288, r.getJSONArray("xData").size());
		assertEquals("50.0", r.getJSONArray("yData1").get(0));
		assertEquals("度", r.get("unit"));
		assertEquals(Arrays.asList(p1, p2), r.get("devices"));
		JSONArray m = JSON.parseArray(fx.post("/StatisticalGain/getPowerAndDataTimeForMulti.do", "riseTime", "00:00", "setTime", "23:59",
				"deviceMap", SystemCache.deviceOfPlant.get(pid), "pId", pid, "nowLocation", 287, "time", today));
		// Each of the three series is checked by name, type "line", and its values at slot 0 and
		// slot 36.
		for (int k = 0; k < 3; k++) {
			JSONArray d = m.getJSONObject(k).getJSONArray("data");
			assertEquals(Arrays.asList("充放电功率", "电网功率", "用电功率").get(k) + "line" + Arrays.asList("-15.0/4.0", "50.0/10.0", "0.0/0.0").get(k),
					m.getJSONObject(k).get("name") + "" + m.getJSONObject(k).get("type") + d.get(0) + "/" + d.get(36));
		}
		// 今日放电量为各PCS最后的日放电量之和 8+2, 收益按首档电价
		JSONObject now = call("getNowDayIncome", "pId", pid);
		// 10 units × 0.5 = 5.0 income.
		assertEquals(Arrays.asList(10.0, 5.0), Arrays.asList(now.getDouble("power"), now.getDouble("inCome")));
		// 万度档: 当前时段取各PCS最后的电池功率 4+15000, 也按 10000 折算
		row(fx, "data_pcs", pcs, p1, d0 + 120000, 30000, 25000, 9, 109);
		row(fx, "data_pcs", pcs, p2, d0 + 120000, 20000, 15000, 3, 203);
		systemCache.init();
		r = call("getPowerAndDataTime", "pId", pid, "time", today, "plantInfo", new JSONObject());
		assertEquals("万度1.5万度", r.get("unit") + "" + r.get("curPower"));
		// 非光伏、储能的电站为空曲线
		assertEquals("{}", fx.post("/StatisticalGain/getPowerAndDataTime.do", "pId", plant(4), "time", today, "plantInfo", new JSONObject()));
	}

	@Test
	public void nowDayAndHistoryIncomeAreSumsOfDataRows() throws Exception {
		int pid = plant(1);
		pv(pid);
		// 今日: 各逆变器最后的日电量 12+3+5, 收益 ×0.5, 功率为最后时刻 2.5+1.5; 历史: 今日之前的日统计 80 度 40 元
		JSONObject now = call("getNowDayIncome", "pId", pid);
		assertEquals(Arrays.asList("20.00", "10.00", "4.00"), Arrays.asList(now.get("power"), now.get("inCome"), now.get("activcePower")));
		JSONObject h = call("getHistoryIncome", "pId", pid);
		// History includes today: 80 + 20 = 100 units and 40 + 10 = 50 income.
		assertEquals(Arrays.asList(100.0, 50.0), Arrays.asList(h.getDouble("power"), h.getDouble("inCome")));
		h = call("getHistoryIncome2", "pId", pid);
		// This variant reports the totals and today's part separately: 100/50 in total and 20/10
		// for today.
		assertEquals(Arrays.asList(100.0, 50.0, 20.0, 10.0),
				Arrays.asList(h.getDouble("totalPower"), h.getDouble("totalPrice"), h.getDouble("currPower"), h.getDouble("currPrice")));
	}

	@Test
	public void nowDayIncomeOfOfflinePlantComesFromMeterRowsMinusLastReadingBeforeToday() throws Exception {
		int pid = plant(1);
		// Type 3 devices are meters whose readings go into data_electric_meter.
		int m1 = fx.device(pid, 3, null, "m1" + pid), m2 = fx.device(pid, 3, null, "m2" + pid);
		String em = "device_id,data_time,em_pos_active_energy";
		row(fx, "data_electric_meter", em, m1, d0 - 60000, 1000);
		row(fx, "data_electric_meter", em, m1, d0 + 60000, 1040);
		row(fx, "data_electric_meter", em, m1, d0 + 120000, 1060);
		row(fx, "data_electric_meter", em, m2, d0 + 60000, 25);
		systemCache.init();
		// With meter rows only, the plant's status is 2, which is the case this test depends on.
		assertEquals(2, ServiceUtil.getPlantStatus("" + pid));
		// (1060-1000) + 25 (无今日之前读数的电表取全读数), 收益 ×0.5
		JSONObject r = call("getNowDayIncome", "pId", pid);
		// Meter-based income reports activcePower as the string "0", not a computed power.
		assertEquals(Arrays.asList(85.0, 42.5, "0"), Arrays.asList(r.getDouble("power"), r.getDouble("inCome"), r.get("activcePower")));
	}
}
