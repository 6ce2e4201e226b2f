/*
 * Integration tests that run PlantReportService against a live Spring context and check the JSON
 * it returns for plant search, monthly, daily and comparison reports, area distribution, saved
 * user settings and inverter history curves. Each test builds its own organisation, user and
 * plants through Fixture, inserts raw rows into the data tables, then calls the service. Requests
 * are JSON strings built by q/o, which always carry the logged-in token. b and a assert success
 * code "100" before unwrapping the body. col and kids flatten results into comma-joined strings,
 * so one assertEquals checks both order and values.
 */
package com.fenrador.serviceImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrador.Fixture;
import com.fenrador.lang.ServiceException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;
import com.fenrador.service.PlantReportService;
import com.fenrador.test.BaseJunit4Test;
import com.fenrador.util.SystemCache;
import com.fenrador.util.Util;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class PlantReportServiceTest extends BaseJunit4Test {

	@Autowired
	private ApplicationContext ctx;
	@Autowired
	private PlantReportService service;
	@Autowired
	private Session session;
	@Autowired
	private SystemCache systemCache;
	private Fixture fx;
	/**
	 * Per-test scope set in setUp: every plant built by plant() belongs to this organisation, and
	 * the session behind token is a user of it.
	 */
	private int org;
	private String orgName;
	private String token;

	@Before
	public void setUp() {
		fx = new Fixture(ctx);
		// The nanoTime string serves as a unique name suffix and as an argument to fx.user, so
		// each run works on fresh records.
		String tel = String.valueOf(System.nanoTime());
		orgName = "报表" + tel;
		org = fx.org(0, orgName);
		// Every request built by o carries this token, tying calls to this user and organisation.
		token = fx.login(fx.user(org, "0", tel), "1");
	}

	@Test
	public void fuzzySearchPlantFindsOwnPlantsByNameTypeAndArea() throws Exception {
		// n appears in the names of the two own plants and the other organisation's plant, but not
		// in the "别名" plant. Only pv and st may match, which shows the search is limited to the
		// session's organisation.
		String n = "搜" + org;
		int pv = plant(1, n + "光伏", 10, "kW"), st = plant(2, n + "储能", 10, "kW");
		plant(1, "别名" + org, 10, "kW");
		fx.plant(fx.org(0, "他组织"), 1, n + "他人", 10, "kW", "1,1", null);
		addr(pv, "浙江省", "杭州市");
		addr(st, "江苏省", "南京市");
		// Tests call this after inserting plants and addresses, before the queries that read them.
		systemCache.init();
		JSONArray all = a(service.fuzzySearchPlant(q("plantName", n), session));
		assertEquals(pv + "," + st + ",", col(all, "plantId"));
		assertEquals(n + "光伏", all.getJSONObject(0).get("plantName"));
		assertEquals(String.valueOf(Fixture.day0()), all.getJSONObject(0).get("valueTime"));
		// plantType "2" and storedPlantOnly "1" both narrow the result to the storage plant st.
		assertEquals(st + ",", col(a(service.fuzzySearchPlant(q("plantName", n, "plantType", "2"), session)), "plantId"));
		assertEquals(st + ",", col(a(service.fuzzySearchPlant(q("plantName", n, "storedPlantOnly", "1"), session)), "plantId"));
		assertEquals(pv + "," + st + ",", col(a(service.fuzzySearchPlantByAreaId(q("plantName", n), session)), "plantId"));
		// The number before the colon matches the level written by addr: 1 picks a province, 2 a
		// city.
		assertEquals(pv + ",", col(a(service.fuzzySearchPlantByAreaId(q("plantName", n, "areaId", "1:浙江省"), session)), "plantId"));
		assertEquals(st + ",", col(a(service.fuzzySearchPlantByAreaId(q("plantName", n, "areaId", "2:南京市"), session)), "plantId"));
	}

	@Test
	public void runReportLineAndTableSumAPvPlantsDailyRowsOverAMonth() throws Exception {
		int p = plant(1, "月报" + org, 10, "kW");
		pv(p, "2024-02-03 10:00", 10.5, 5.25);
		pv(p, "2024-02-03 15:00", 2, 1);
		pv(p, "2024-02-20 12:00", 30, 15);
		// The March row lies outside range 2024/2 and must not be counted.
		pv(p, "2024-03-01 12:00", 99, 99);
		JSONObject line = b(service.runReportLine(q("plantId", p, "dimension", "month", "range", "2024/2")));
		JSONArray x = line.getJSONArray("xData");
		// 2024 is a leap year, so February has 29 day slots. Index 2 is the 3rd.
		assertEquals(29, x.size());
		assertEquals("2024/2/3", x.get(2));
		JSONArray y = line.getJSONArray("yData");
		assertEquals("发电量", y.getJSONObject(0).get("name"));
		// Day 3 sums its two rows (10.5 + 2 = 12.50 energy, 5.25 + 1 = 6.25 income). Days without
		// rows read "0".
		assertEquals(Arrays.asList("0", "0", "12.50"), y.getJSONObject(0).getJSONArray("value").subList(0, 3));
		assertEquals("30.00", y.getJSONObject(0).getJSONArray("value").get(19));
		assertEquals("6.25", y.getJSONObject(1).getJSONArray("value").get(2));
		assertEquals("15.00", y.getJSONObject(1).getJSONArray("value").get(19));

		JSONObject tab = b(service.runReportTable(q("plantId", p, "dimension", "month", "range", "2024/2", "orderName",
				JSON.parse("[{\"gen\":\"desc\"}]"))));
		assertEquals("10.0kW", tab.get("capacity"));
		assertEquals("月报" + org, tab.get("plantName"));
		assertEquals(8, tab.getJSONArray("columns").size());
		JSONArray d = tab.getJSONArray("data");
		// 3 summary rows (max, min, avg) come before the 29 day rows. The gen-desc order applies
		// only to the day rows.
		assertEquals(32, d.size());
		assertEquals("max,min,avg,2024/2/20,2024/2/3,", col(d.subList(0, 5), "time"));
		// avg is the total over all 29 days, data-less days included: 42.5 / 29 ≈ 1.47. Days
		// without data show "--" in the table.
		assertEquals("30.0,0.0,1.47,30.0,12.5,--,", col(d.subList(0, 6), "gen"));
		assertEquals("15.0,0.0,0.73,15.0,6.25,", col(d.subList(0, 5), "income"));
		// ppr is gen per kW of the 10 kW capacity: 30 / 10 = 3.0 and 12.5 / 10 = 1.25, shown as
		// 1.3.
		assertEquals("3.0,0.0,0.15,3.0,1.3,", col(d.subList(0, 5), "ppr"));
		// co2, tree and coal are derived from gen by the service. Only the two data days are
		// checked.
		assertEquals("29.9,12.5,--,", col(d.subList(3, 6), "co2"));
		assertEquals("1.6,0.7,", col(d.subList(3, 5), "tree"));
		assertEquals("12.0,5.0,", col(d.subList(3, 5), "coal"));
	}

	@Test
	public void storageAndElectricReportsSumEnergyStorageRowsPerDay() throws Exception {
		int p = plant(2, "储报" + org, 0.5, "MW");
		es(p, "2024-03-05 10:00", 60, 50, 12, 30, 15, 8, 4);
		es(p, "2024-03-05 20:00", 40, 40, 8, 10, 5, 2, 2);
		es(p, "2024-03-09 10:00", 50, 45, 10, 0, 0, 5, 3);
		es(p, "2024-04-01 10:00", 99, 99, 99, 99, 99, 99, 99);
		String r = q("plantId", p, "dimension", "month", "range", "2024/3", "orderName", JSON.parse("[{\"time\":\"asc\"}]"));
		JSONObject st = b(service.storageRunReportsTable(r, session));
		// A 0.5 MW plant is reported in kW.
		assertEquals("500.0kW", st.get("capacity"));
		assertEquals(31, st.getIntValue("recordsTotal"));
		JSONArray d = st.getJSONArray("data");
		// 3 summary rows plus the 31 March days. The April row is excluded.
		assertEquals(34, d.size());
		// With time ascending, index 3 is March 1 (no data), index 7 is March 5 and index 11 is
		// March 9.
		java.util.List<Object> rows = Arrays.asList(d.get(0), d.get(1), d.get(2), d.get(3), d.get(7), d.get(11));
		assertEquals("max,min,avg,2024/3/1,2024/3/5,2024/3/9,", col(rows, "time"));
		// March 5 sums 60 + 40 = 100 charge and 50 + 40 = 90 discharge. avg charge is 150 / 31 ≈
		// 4.84.
		assertEquals("100.0,0.0,4.84,--,100.0,50.0,", col(rows, "charge"));
		assertEquals("90.0,0.0,4.35,--,90.0,45.0,", col(rows, "discharge"));
		assertEquals("20.0,0.0,0.97,--,20.0,10.0,", col(rows, "income"));
		// conversion is discharge over charge as a percentage: 90 / 100 and 45 / 50 both give
		// 90.0.
		assertEquals("90.0,90.0,", col(Arrays.asList(d.get(7), d.get(11)), "conversion"));
		// 无排序时也算最大、最小、平均; 按放电量降序
		d = b(service.storageRunReportsTable(q("plantId", p, "dimension", "month", "range", "2024/3"), session)).getJSONArray("data");
		assertEquals("100.0,0.0,4.84,", col(d.subList(0, 3), "charge"));
		d = b(service.storageRunReportsTable(q("plantId", p, "dimension", "month", "range", "2024/3", "orderName",
				JSON.parse("[{\"discharge\":\"desc\"}]")), session)).getJSONArray("data");
		// Sorting by discharge desc puts March 5 (90) before March 9 (45), right after the summary
		// rows.
		assertEquals("2024/3/5,2024/3/9,", col(d.subList(3, 5), "time"));
		JSONArray line = b(service.runReportLine(r)).getJSONArray("yData");
		// On a storage plant the line chart's first three series are charge, discharge and income.
		// Index 4 is March 5 and index 8 is March 9.
		assertEquals("100.00,90.00,20.00,50.00,45.00,10.00,", col(line, "value", 4) + col(line, "value", 8));

		JSONArray y = b(service.electricReportLine(r)).getJSONArray("yData");
		assertEquals(6, y.size());
		// The six electric series at March 5: two zero series, then up_energy 30 + 10 = 40,
		// up_price 15 + 5 = 20, down_energy 8 + 2 = 10 and down_price 4 + 2 = 6.
		assertEquals("0,0,40.00,20.00,10.00,6.00,", col(y, "value", 4));
		assertEquals("0,0,0.00,0.00,5.00,3.00,", col(y, "value", 8));
		assertEquals("0,0,0,0,0,0,", col(y, "value", 0));

		JSONArray t = b(service.electricReportTable(r)).getJSONArray("data");
		assertEquals(34, t.size());
		JSONObject max = t.getJSONObject(0), day5 = t.getJSONObject(7);
		assertEquals("2024/3/5", day5.get("time"));
		// The "On" columns carry the summed up_* values and the "Off" columns the down_* values.
		// electriNumUsed has no data here and shows "--".
		assertEquals("40.0,20.0,10.0,6.0,--", day5.get("electriNumOn") + "," + day5.get("electriMoneyOn") + ","
				+ day5.get("electriNumOff") + "," + day5.get("electriMoneyOff") + "," + day5.get("electriNumUsed"));
		assertEquals("40.0,10.0", max.get("electriNumOn") + "," + max.get("electriNumOff"));
		assertEquals("--", t.getJSONObject(3).get("electriNumOn"));
	}

	@Test
	public void runReportsLineAndTableCompareTwoPlantsOfOneDayByCapacity() throws Exception {
		int small = plant(1, "小站" + org, 50, "kW"), big = plant(1, "大站" + org, 2, "MW");
		// A plant of another organisation is listed in areaId, yet recordsTotal stays 2, so it is
		// filtered out.
		int other = fx.plant(fx.org(0, "他组织"), 1, "他站", 1, "GW", "1,1", null);
		// The type 4 device is the parent of the two type 2 devices. It is not counted in
		// inverterNum (big counts 2).
		int coll = fx.device(big, 4, null, "c" + big);
		fx.device(big, 2, coll, "a" + big);
		fx.device(big, 2, coll, "b" + big);
		fx.device(small, 1, null, "a" + small);
		pv(small, "2024-04-10 12:00", 100, 50);
		// April 11 falls outside the single-day range, so small's total is just 100.
		pv(small, "2024-04-11 12:00", 7, 7);
		pv(big, "2024-04-10 09:00", 1000, 500);
		pv(big, "2024-04-10 17:00", 2000, 1000);
		pv(other, "2024-04-10 12:00", 9999, 9999);
		systemCache.init();
		String r = q("areaId", small + "," + big + "," + other, "dimension", "day", "range", "2024/4/10", "orderName",
				JSON.parse("[{\"capacity\":\"desc\"}]"));
		JSONObject line = b(service.runReportsLine(r, session));
		assertEquals(Arrays.asList("大站" + org, "小站" + org), line.getJSONArray("xData"));
		JSONArray y = line.getJSONArray("yData");
		assertEquals("发电量,单KW发电量,收益,", col(y, "name"));
		assertEquals(Arrays.asList("3000.00", "100.00"), y.getJSONObject(0).getJSONArray("value"));
		// Per-kW generation is gen over capacity in kW: big 3000 / 2000 = 1.5, small 100 / 50 =
		// 2.0. Capacity desc order puts big first.
		assertEquals(Arrays.asList("1.5", "2.0"), y.getJSONObject(1).getJSONArray("value"));
		assertEquals(Arrays.asList("1500.00", "50.00"), y.getJSONObject(2).getJSONArray("value"));

		JSONObject tab = b(service.runReportsTable(r, session));
		assertEquals(2, tab.getIntValue("recordsTotal"));
		assertEquals(orgName + ",中国", tab.get("orgName") + "," + tab.get("areaName"));
		JSONArray d = tab.getJSONArray("data");
		// The three summary rows come first. Averages are over the two plants, e.g. capacity (2000
		// + 50) / 2 = 1025.
		assertEquals("最大值,最小值,平均值,大站" + org + ",小站" + org + ",", col(d, "name"));
		assertEquals("2000.0,50.0,1025.0,2000.0,50.0,", col(d, "capacity"));
		assertEquals("2,1,1,2,1,", col(d, "inventerNum"));
		assertEquals("3000.0,100.0,1550.0,3000.0,100.0,", col(d, "gen"));
		assertEquals("2.0,1.5,1.75,1.5,2.0,", col(d, "plantRank"));
		assertEquals("1500.0,50.0,775.0,1500.0,50.0,", col(d, "income"));
	}

	@Test
	public void areaDistributionCountsOwnPlantsUnderCountryAndProvinces() throws Exception {
		int a = plant(1, "甲" + org, 1, "kW"), b = plant(1, "乙" + org, 1, "kW"), c = plant(2, "丙" + org, 1, "kW");
		addr(a, "浙江省", "杭州市");
		addr(b, "浙江省", "宁波市");
		addr(c, "江苏省", "南京市");
		systemCache.init();
		JSONObject body = b(service.getAreaDistribution(o("serviceType", "2"), session));
		JSONObject info = body.getJSONObject("areaInfo");
		// With serviceType "2" the root is the country node: id 0, father -1, counting all three
		// own plants.
		assertEquals("0,中国,-1,3", info.get("id") + "," + info.get("name") + "," + info.get("fatherId") + "," + info.get("count"));
		assertEquals("江苏省:1:0:true,浙江省:2:0:true,", kids(body));
		JSONArray plants = body.getJSONArray("plantsInfo");
		assertEquals(a + "," + b + "," + c + ",", col(plants, "id"));
		// The plant's "120.1,30.2" location comes back as the pair in reverse order.
		assertEquals(Arrays.asList("30.2", "120.1"), plants.getJSONObject(0).get("location"));

		body = b(service.getAreaDistribution(o("serviceType", "2", "plantType", "2"), session));
		assertEquals(1, body.getJSONObject("areaInfo").getIntValue("count"));
		assertEquals("江苏省:1:0:true,", kids(body));
		assertEquals(c + ",", col(body.getJSONArray("plantsInfo"), "id"));

		// A city areaId with type "1" returns its province as areaInfo and that province's cities
		// as kids.
		body = b(service.getAreaDistribution(o("areaId", "2:杭州市", "type", "1"), session));
		assertEquals("浙江省", body.getJSONObject("areaInfo").get("name"));
		assertEquals(2, body.getJSONObject("areaInfo").getIntValue("count"));
		// Each kid's fatherId is the parent in "level:name" form, here "1:浙江省", which is why five
		// colon-separated parts appear.
		assertEquals("宁波市:1:1:浙江省:false,杭州市:1:1:浙江省:false,", kids(body));

		assertEquals(Arrays.asList(a, b), service.getPlantListByArea(o("areaId", "1:浙江省"), session));
		assertEquals(Arrays.asList(c), service.getPlantListByArea(o("areaId", "2:南京市", "type", "1"), session));
		// Without areaId, every plant of the organisation is returned.
		assertEquals(Arrays.asList(a, b, c), service.getPlantListByArea(o(), session));
	}

	@Test
	public void personalSettingsAreSavedAndReadBack() throws Exception {
		int p1 = plant(1, "设甲" + org, 1, "kW"), p2 = plant(1, "设乙" + org, 1, "kW");
		MessageBean s = service.saveUserSet(q("plants", p2 + "," + p1), session);
		assertEquals("100,设置已生效", s.getCode() + "," + s.getMsg());
		// Plants are saved as "p2,p1" but read back as p1, p2, so the stored order is not the
		// input order.
		assertEquals(p1 + "," + p2 + ",", col(a(service.reviewData(q(), session)), "id"));
		service.saveUserSet(q("plants", "" + p2), session);
		assertEquals("设乙" + org + ",", col(a(service.reviewData(q(), session)), "name"));
		// With no areaId, runReportsLine falls back to the plants saved for the user.
		assertEquals(Arrays.asList("设乙" + org), b(service.runReportsLine(q("dimension", "day"), session)).getJSONArray("xData"));
		// Saving with no plants key clears the selection.
		service.saveUserSet(q(), session);
		assertEquals(0, a(service.reviewData(q(), session)).size());

		int coll = fx.device(p1, 4, null, "c" + p1);
		// Devices of types 1, 2 and 13 hang under a type 4 device. Only the first three are listed
		// by getDeviceForPlant.
		int d1 = fx.device(p1, 1, coll, "a" + p1), d2 = fx.device(p1, 2, coll, "b" + p1), d3 = fx.device(p1, 13, coll, "e" + p1);
		s = service.savePersonalSet(q("plantId", p1, "inventers", d1 + "," + d2, "guids", "pv1_voltage,active_power",
				"startTime", "2024-05-01 00:00", "endTime", "2024-05-01 06:00", "areaNames", "浙江省"), session);
		assertEquals("100", s.getCode());
		// getHistoryTime returns the saved startTime, endTime and areaNames in that order.
		assertEquals(Arrays.asList("2024-05-01 00:00", "2024-05-01 06:00", "浙江省"), service.getHistoryTime(q(), session).getBody());
		JSONArray devs = a(service.getDeviceForPlant(q(), session));
		assertEquals(d1 + "," + d2 + "," + d3 + ",", col(devs, "id"));
		assertEquals("true,true,false,", col(devs, "checked"));
		// Without plantId the saved plant is used. Both forms mark exactly the saved inverters as
		// checked.
		assertEquals("true,true,false,", col(a(service.getDeviceForPlant(q("plantId", p1), session)), "checked"));
		JSONArray fields = a(service.getYXGuidForInventers(q(), session));
		assertEquals(9, fields.size());
		StringBuilder checked = new StringBuilder();
		for (Object f : fields) {
			if ("true".equals(((JSONObject) f).get("checked"))) {
				checked.append(((JSONObject) f).get("field")).append(',');
			}
		}
		// The checked fields follow the service's field order, not the "pv1_voltage,active_power"
		// order they were saved in.
		assertEquals("active_power,pv1_voltage,", checked.toString());
		// Restricting to the single type 1 device shrinks the field list from 9 to 7.
		assertEquals(7, a(service.getYXGuidForInventers(q("inventers", "" + d1), session)).size());
	}

	@Test
	public void savePersonalSetWithoutAllOptionsIsRefusedAndRolledBack() throws Exception {
		// d has no parent device.
		int p = plant(1, "缺项" + org, 1, "kW"), d = fx.device(p, 1, null, "a" + p);
		JSONObject full = o("plantId", p, "inventers", "" + d, "guids", "active_power", "startTime", "2024-05-01 00:00",
				"endTime", "2024-05-01 01:00", "areaNames", "0");
		// This first save is the baseline that each refused save below must leave untouched.
		service.savePersonalSet(full.toJSONString(), session);
		// Blanking any one of these four keys throws instead of saving.
		for (String key : new String[] { "inventers", "guids", "startTime", "endTime" }) {
			JSONObject bad = (JSONObject) full.clone();
			bad.put(key, "");
			try {
				service.savePersonalSet(bad.toJSONString(), session);
				fail(key);
			} catch (ServiceException e) {
				assertEquals("请完善设置选项!", e.getMessage());
			}
			// After each refusal the stored times, areaNames and checked device are still the
			// baseline values.
			assertEquals(Arrays.asList("2024-05-01 00:00", "2024-05-01 01:00", "0"), service.getHistoryTime(q(), session).getBody());
			assertEquals("true,", col(a(service.getDeviceForPlant(q(), session)), "checked"));
		}
		// A missing plantId does not throw. It yields code 101 instead.
		full.remove("plantId");
		MessageBean m = service.savePersonalSet(full.toJSONString(), session);
		assertEquals("101,设置失败,请重新设置", m.getCode() + "," + m.getMsg());
	}

	@Test
	public void getHistoryLinePutsAnInvertersFieldsOnFiveMinuteSlots() throws Exception {
		int p = plant(1, "历史" + org, 1, "kW"), d = fx.device(p, 1, null, "h" + p);
		fx.insert("data_central_inverter", "device_id", d, "data_time", t("2024-05-01 00:01"), "active_power", 10, "dc_voltage", 500);
		fx.insert("data_central_inverter", "device_id", d, "data_time", t("2024-05-01 00:07"), "active_power", 20, "dc_voltage", 510);
		// 00:59 lands in the 00:55 slot. The 01:30 row is after endTime and is ignored.
		fx.insert("data_central_inverter", "device_id", d, "data_time", t("2024-05-01 00:59"), "active_power", 5, "dc_voltage", 1);
		fx.insert("data_central_inverter", "device_id", d, "data_time", t("2024-05-01 01:30"), "active_power", 99, "dc_voltage", 99);
		String period = "\"startTime\":\"2024-05-01 00:00\",\"endTime\":\"2024-05-01 01:00\"";
		JSONObject h = b(service.getHistoryLine("{\"tokenId\":\"" + token + "\",\"inventers\":\"" + d
				+ "\",\"field\":\"active_power,dc_voltage\"," + period + "}", session));
		JSONArray x = h.getJSONArray("xData");
		// 5-minute slots from 00:00 to 01:00 inclusive give 13 points.
		assertEquals(13, x.size());
		assertEquals("2024-05-01 00:05", x.get(1));
		assertEquals("2024-05-01 01:00", x.get(12));
		JSONArray y = h.getJSONArray("yData");
		assertEquals("设备h" + p + "-有功功率,设备h" + p + "-直流电压,", col(y, "name"));
		assertEquals("kW,V,", col(y, "unit"));
		// 00:01 maps to slot 0 and 00:07 to slot 1 (00:05). Slots without a row hold "".
		assertEquals(Arrays.asList("10.0", "20.0", ""), y.getJSONObject(0).getJSONArray("value").subList(0, 3));
		assertEquals("5.0", y.getJSONObject(0).getJSONArray("value").get(11));
		assertEquals("", y.getJSONObject(0).getJSONArray("value").get(12));
		assertEquals("510.0", y.getJSONObject(1).getJSONArray("value").get(1));
		int s = fx.device(p, 2, null, "s" + p);
		// A type 2 device reads from data_string_inverter rather than data_central_inverter.
		fx.insert("data_string_inverter", "device_id", s, "data_time", t("2024-05-01 00:01"), "active_power", 3);
		y = b(service.getHistoryLine("{\"tokenId\":\"" + token + "\",\"inventers\":\"" + d + "," + s
				+ "\",\"field\":\"active_power\"," + period + "}", session)).getJSONArray("yData");
		assertEquals("设备h" + p + "-有功功率,设备s" + p + "-有功功率,", col(y, "name"));
		assertEquals("10.0,3.0,", col(y, "value", 0));
		// 组串式无直流电压字段: 只出集中式的一条
		y = b(service.getHistoryLine("{\"tokenId\":\"" + token + "\",\"inventers\":\"" + d + "," + s
				+ "\",\"field\":\"dc_voltage\"," + period + "}", session)).getJSONArray("yData");
		assertEquals("设备h" + p + "-直流电压,", col(y, "name"));

		service.savePersonalSet("{\"tokenId\":\"" + token + "\",\"plantId\":" + p + ",\"inventers\":\"" + d
				+ "\",\"guids\":\"active_power,dc_voltage\",\"areaNames\":\"0\"," + period + "}", session);
		// With no request keys, the saved inverters, guids and period rebuild the same chart as
		// the explicit call.
		assertEquals(h, b(service.getHistoryLine(q(), session)));
	}

	private int plant(int type, String name, double capacity, String unit) {
		// Every plant gets location "120.1,30.2", which the area test expects back as ["30.2",
		// "120.1"].
		return fx.plant(org, type, name, capacity, unit, "120.1,30.2", null);
	}

	/** 每个电站一行省、一行市 */
	private void addr(int plant, String prov, String city) {
		// The province row (level 1, father 0) is inserted first so the city row can use its id as
		// father_id. location_x just takes a per-name value.
		int p = fx.insert("sys_address", "plant_id", plant, "area_name", prov, "location_x", "" + prov.hashCode(),
				"location_y", "30", "father_id", 0, "level", 1);
		fx.insert("sys_address", "plant_id", plant, "area_name", city, "location_x", "" + city.hashCode(), "location_y",
				"30", "father_id", p, "level", 2);
	}

	private void pv(int plant, String time, double energy, double price) {
		// One row per call. The report tests sum rows that share a day.
		fx.insert("inventer_storage_data", "plant_id", plant, "data_time", t(time), "daily_energy", energy, "daily_price", price);
	}

	private void es(int plant, String time, double... v) {
		// Arguments map in order to charge, discharge, price, up_energy, up_price, down_energy and
		// down_price. All seven must be passed.
		fx.insert("energy_storage_data", "plant_id", plant, "data_time", t(time), "charge_energy", v[0], "discharge_energy",
				v[1], "price", v[2], "up_energy", v[3], "up_price", v[4], "down_energy", v[5], "down_price", v[6]);
	}

	private static long t(String time) {
		// Turns "yyyy-MM-dd HH:mm" text into the long stored in data_time columns.
		return Util.strFormate(time, "yyyy-MM-dd HH:mm");
	}

	private JSONObject o(Object... kv) {
		JSONObject o = new JSONObject();
		o.put("tokenId", token);
		// kv alternates keys and values, so an odd count throws. A "tokenId" pair in kv replaces
		// the token set above.
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private String q(Object... kv) {
		return o(kv).toJSONString();
	}

	private static JSONObject b(MessageBean m) {
		// Fails the test unless the call succeeded. The cast then requires the body to serialise
		// to an object.
		assertEquals("100", m.getCode());
		return (JSONObject) JSON.toJSON(m.getBody());
	}

	private static JSONArray a(MessageBean m) {
		assertEquals("100", m.getCode());
		// Same check as b, for bodies that serialise to an array.
		return (JSONArray) JSON.toJSON(m.getBody());
	}

	/** 各行 key 的值, 逗号相接; 给出 index 时取该列表值的第 index 项 */
	private static String col(java.util.List<?> rows, String key, int... index) {
		StringBuilder s = new StringBuilder();
		for (Object r : rows) {
			// JSON.toJSON lets rows be beans, maps or JSONObjects alike. A missing key appends
			// "null".
			Object v = ((JSONObject) JSON.toJSON(r)).get(key);
			// Every value, the last one included, is followed by a comma, so expected strings end
			// in ",".
			s.append(index.length > 0 ? ((JSONArray) v).get(index[0]) : v).append(',');
		}
		return s.toString();
	}

	private static String kids(JSONObject body) {
		StringBuilder s = new StringBuilder();
		for (Object k : body.getJSONArray("kidsArea")) {
			JSONObject n = (JSONObject) k;
			// Builds name:count:fatherId:hasChild for each child area, in the order the service
			// returns them.
			s.append(n.get("name")).append(':').append(n.get("count")).append(':').append(n.get("fatherId")).append(':')
					.append(n.get("hasChild")).append(',');
		}
		return s.toString();
	}
}
