/*
 * Calls WXmonitorService methods directly with JSON-string messages and checks the totals, lists
 * and curves they build from seeded rows. The plant helper also stores a weather row, inverter
 * creates a device under a new type-4 parent, and data writes a row at a minute offset from
 * today's start. The owner helper creates a type "1" user, links it to plants through
 * sys_user_plant and passes a plant-type string to login, which selects the view being tested. The
 * values and slots helpers pull single fields out of JSON arrays for comparison.
 */
package com.fenrador.serviceImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrador.Fixture;
import com.fenrador.msg.session.Session;
import com.fenrador.service.WXmonitorService;
import com.fenrador.test.BaseJunit4Test;
import com.fenrador.util.SystemCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class WXmonitorServiceTest extends BaseJunit4Test {

	@Autowired
	private ApplicationContext ctx;
	@Autowired
	private WXmonitorService wx;
	@Autowired
	private Session session;
	@Autowired
	private SystemCache systemCache;
	private Fixture fx;
	private String n;

	@Before
	public void setUp() {
		fx = new Fixture(ctx);
		// Suffix that keeps organisation names from this run apart from others.
		n = Long.toString(System.nanoTime() % 1000000000L);
	}

	@Test
	public void staticInfoForPvOrgUserGivesScaleCapacityContributionAndStatus() throws Exception {
		int org = fx.org(0, "面板" + n);
		// The capacities 3 kW + 8 kW + 2 MW add up to 2011 kW, shown as "2011.0".
		int a = plant(org, 1, 3, "kW", "120.1,30.2", null);
		int b = plant(org, 1, 8, "kW", "120.1,30.2", null);
		plant(org, 1, 2, "MW", "120.1,30.2", null);
		// Only plant a has a data row today, so the status counts are one normal plant and two
		// offline.
		data("data_central_inverter", inverter(a, 1), 5, 8, 40);
		// Plant b has only yesterday's statistics (960 units, 100 income), and these do not make
		// it normal.
		fx.insert("inventer_storage_data", "plant_id", b, "data_time", Fixture.day0(-1), "daily_energy", 960.0, "daily_price", 100.0);
		systemCache.init();
		JSONObject body = j(wx.getStaticInfo(msg(fx.login(fx.user(org, "0", tel()), "1")), session, null).getBody());
		assertEquals("面板" + n, body.getString("companyName"));
		assertEquals(3, body.getIntValue("plantTotal"));
		assertEquals("2011.0", body.getString("totalCapacity"));
		assertEquals(Arrays.asList(1, 1, 0, 1), values(body.getJSONArray("plantScale")));
		assertEquals(Arrays.asList(400.0, 997.0, 54.0), values(body.getJSONArray("contribution")));
		assertEquals(JSON.parseObject("{\"name\":\"集中式逆变器\",\"value\":1}"), body.getJSONObject("deviceDis").getJSONArray("device").get(0));
		JSONObject status = body.getJSONObject("plantStatus");
		assertEquals(1, status.getIntValue("normal"));
		assertEquals(2, status.getIntValue("offline"));
	}

	@Test
	public void staticInfoForMixedOwnerSumsPvAndStorageCapacityAndIncome() throws Exception {
		int org = fx.org(0, "光储" + n);
		int pv = plant(org, 1, 1.5, "MW", "120.1,30.2", null);
		int st = plant(org, 2, 2, "MWh", "120.1,30.2", null);
		// Income is the PV history plus the storage price: 210 + 35 = 245. Capacities appear in
		// kW-based units, so 2 MWh becomes 2000 and 1.5 MW becomes 1500.
		fx.insert("inventer_storage_data", "plant_id", pv, "data_time", Fixture.day0(-3), "daily_energy", 500.0, "daily_price", 210.0);
		fx.insert("energy_storage_data", "plant_id", st, "data_time", Fixture.day0(-1), "price", 35.0);
		// A PCS row today makes the storage plant not offline. The PV plant has no row today,
		// which gives the one offline plant.
		fx.insert("data_pcs", "device_id", inverter(st, 9), "data_time", Fixture.day0(), "active_power", 3.0);
		systemCache.init();
		JSONObject body = j(wx.getStaticInfo(msg(owner(org, "3", pv, st)), session, null).getBody());
		assertFalse(body.containsKey("companyName"));
		assertEquals(Arrays.asList(2000.0, 1500.0, 245.0), values(body.getJSONArray("sizeAndIncome")));
		assertEquals(Arrays.asList(1, 1), values(body.getJSONArray("plantScale")));
		assertEquals("共2座", body.getString("totalCapacity"));
		assertEquals(2, body.getIntValue("plantTotal"));
		assertEquals(1, body.getJSONObject("plantStatus").getIntValue("offline"));
	}

	@Test
	public void dynamicGivesTodayAndLifetimeTotalsFromHistoryPlusToday() throws Exception {
		int org = fx.org(0, "动态" + n);
		int price = fx.price("动态" + n, 0.5, 0.8, 0.6, 0.3);
		int pv = plant(org, 1, 100, "kW", "120.1,30.2", price);
		int st = plant(org, 2, 1, "MWh", "120.1,30.2", price);
		// Today's PV output is 30.5 at a price of 0.5, giving 15.25. Total output is 100 + 50 +
		// 30.5 = 180.5.
		data("data_central_inverter", inverter(pv, 1), 5, 8, 30.5);
		// Today's discharge is daily_pos_energy (12), and total discharge is total_pos_energy
		// (500).
		fx.insert("data_pcs", "device_id", inverter(st, 9), "data_time", Fixture.day0() + 300000, "active_power", 7.0,
				"daily_pos_energy", 12.0, "total_pos_energy", 500.0);
		fx.insert("inventer_storage_data", "plant_id", pv, "data_time", Fixture.day0(-2), "daily_energy", 100.0, "daily_price", 40.0);
		fx.insert("inventer_storage_data", "plant_id", pv, "data_time", Fixture.day0(-1), "daily_energy", 50.0, "daily_price", 20.0);
		fx.insert("energy_storage_data", "plant_id", st, "data_time", Fixture.day0(-1), "price", 7.0);
		systemCache.init();
		// The mixed view (type "3") returns two-decimal strings, while the PV-only view below
		// returns plain numbers.
		JSONObject g = dynamic(owner(org, "3", pv, st));
		assertEquals("[30.50, 15.25, 180.50, 88.30, 12.00, 500.00]", Arrays.asList(g.getString("genToday"), g.getString("proToday"),
				g.getString("genTotal"), g.getString("proTotal"), g.getString("disToday"), g.getString("disTotal")).toString());
		g = dynamic(owner(org, "1", pv));
		assertEquals("[30.5, 15.25, 180.5, 75.3]", Arrays.asList(g.get("genToday"), g.get("proToday"), g.get("genTotal"), g.get("proTotal")).toString());
	}

	@Test
	public void plantMapMarksPlantsByStatusAndPopupCardShowsThePlant() throws Exception {
		int org = fx.org(0, "地图" + n);
		int pv = plant(org, 1, 2, "MW", "120.1,30.2", null);
		int off = plant(org, 1, 5, "kW", "121.5,31.2", null);
		int st = plant(org, 2, 1, "MWh", "122.5,32.2", null);
		// The popup card shows the first of the ';'-separated photos.
		fx.jdbc.update("update plant_info set plant_photo='a.jpg;b.jpg' where id=?", pv);
		data("data_central_inverter", inverter(pv, 1), 5, 8, 30);
		fx.insert("data_pcs", "device_id", inverter(st, 9), "data_time", Fixture.day0() + 300000, "soc", 55.0);
		systemCache.init();
		String t = owner(org, "3", pv, off, st);
		JSONArray all = (JSONArray) JSON.toJSON(wx.getPlantMap(msg(t), session).getBody());
		assertEquals(JSON.parseObject("{\"latitude\":\"30.2\",\"longitude\":\"120.1\",\"plantId\":" + pv + ",\"type\":0}"), all.get(0));
		// In plant order pv, off, st, the types are 0, 2, 0. The PV plant with data and the
		// storage plant with a PCS row get 0, and the plant without data gets 2.
		assertEquals(Arrays.asList(0, 2, 0), values(all, "type"));
		assertEquals(Arrays.asList(off), values((JSONArray) JSON.toJSON(wx.getPlantMap(msg(t, "searchNum", "2"), session).getBody()), "plantId"));
		assertEquals(Arrays.asList(st), values((JSONArray) JSON.toJSON(wx.getPlantMap(msg(t, "plantId", st), session).getBody()), "plantId"));
		// A user linked only to pv who asks for st gets an empty list.
		assertEquals(0, ((List<?>) wx.getPlantMap(msg(owner(org, "1", pv), "plantId", st), session).getBody()).size());
		JSONObject card = j(wx.getMapPlant(msg(t, "plantId", pv), session).getBody());
		// Capacity 2 MW is shown as 2000.0 "kw". Weather and its picture come from the sys_weather
		// row added by plant().
		assertEquals("[浙江省杭州市, a.jpg, 1, 0, 2000.0, kw, 30.0, 晴, /images/weather/qing.png]", Arrays.asList(card.get("addr"), card.get("pic"),
				card.get("plantType"), card.get("type"), card.get("capacity"), card.get("unit"), card.get("genDay"), card.get("weather"), card.get("weatherPic")).toString());
		card = j(wx.getMapPlant(msg(t, "plantId", st), session).getBody());
		// 1 MWh is shown as 1000.0 kWh, and the soc comes from the PCS row.
		assertEquals("[2, 1000.0, kWh, 55.0]", Arrays.asList(card.get("plantType"), card.get("energyStorage"), card.get("energyStorageUnit"), card.get("soc")).toString());
	}

	@Test
	public void powerCurveSumsTodaysInverterAndPcsPowerPerSlot() throws Exception {
		// Skips the test when it runs before 00:10, because the 00:05 slot would not yet be in the
		// past.
		Assume.assumeTrue(System.currentTimeMillis() - Fixture.day0() > 600000); // 数据在 00:00、00:05 两格, 须在其后运行
		int org = fx.org(0, "曲线" + n);
		int pv = plant(org, 1, 100, "kW", "120.1,30.2", null);
		int st = plant(org, 2, 1, "MWh", "120.1,30.2", null);
		int central = inverter(pv, 1);
		// Slot 00:00 gets central 10 + string 5 = 15. Slot 00:05 gets central 20 + PCS 7 = 27.
		data("data_central_inverter", central, 0, 10, 1);
		data("data_central_inverter", central, 5, 20, 2);
		data("data_string_inverter", inverter(pv, 2), 0, 5, 1);
		fx.insert("data_pcs", "device_id", inverter(st, 9), "data_time", Fixture.day0() + 300000, "active_power", 7.0);
		systemCache.init();
		JSONObject body = j(wx.powerCurve(msg(owner(org, "3", pv, st)), session).getBody());
		JSONArray y = body.getJSONArray("yData1");
		assertEquals("[15.0, 27.0]", y.subList(0, 2).toString());
		// The current power uses each device's latest value: 20 + 5 + 7 = 32.
		assertEquals(32.0, body.getDoubleValue("curPower"), 1e-9);
		assertEquals("32.0", y.getString(body.getJSONArray("xData").indexOf(body.getString("curTime"))));
		assertEquals("千瓦", body.getString("unit"));
	}

	@Test
	public void plantListsSortFilterPageAndSearchTheUsersPlants() throws Exception {
		int org = fx.org(0, "列表" + n);
		// Coordinates move away from the phone location 120.0,30.0 in the order p1, p3, p2, s1,
		// which matches the "0" ordering below.
		int p1 = plant(org, 1, 5, "kW", "120.0,30.0", null);
		int p2 = plant(org, 1, 1, "MW", "121.0,31.0", null);
		int p3 = plant(org, 1, 50, "kW", "120.5,30.5", null);
		int s1 = plant(org, 2, 2, "MWh", "125.0,35.0", null);
		data("data_central_inverter", inverter(p1, 1), 5, 8, 30);
		// The '甲' prefix on p1 and p3 is what the keyword search matches.
		fx.jdbc.update("update plant_info set plant_name=concat('甲', plant_name) where id in (?,?)", p1, p3);
		systemCache.init();
		String t = owner(org, "3", p1, p2, p3, s1);
		assertEquals(Arrays.asList(p2, p3), wxList(t, "2", 0, 2));
		assertEquals(Arrays.asList(p3, p2), wxList(t, "3", 1, 5));
		assertEquals(Arrays.asList(p1, p3, p2, s1), wxList(t, "0", 0, 10));
		assertEquals(Arrays.asList(p2, p3, s1), wxList(t, "11", 0, 10));
		assertEquals(Arrays.asList(p1, p2, p3, s1), wxList(t, null, 0, 10));
		JSONArray found = (JSONArray) JSON.toJSON(wx.searchPlantByKeyword(msg(t, "keyword", "甲"), session).getBody());
		assertEquals(Arrays.asList(p1, p3), values(found, "plantId"));
		// Only p1 has generation today (30). p3 reports 0.
		assertEquals(Arrays.asList(30.0, 0.0), values(found, "genDay"));
		String t2 = owner(org, "1", p1, p3);
		JSONArray page = listPage(t2, "2", 0);
		assertEquals(Arrays.asList(p3, p1), values(page, "plantId"));
		assertEquals(Arrays.asList("50.0kW", "5.0kW"), values(page, "capacity"));
		assertEquals(Arrays.asList("0.0度", "30.0度"), values(page, "genToday"));
		assertEquals(Arrays.asList(p3, p1), values(listPage(t2, null, 0), "plantId"));
		// Without phoneLocation, the distance is given as "0.0公里".
		JSONArray noLoc = (JSONArray) JSON.toJSON(wx.getList(msg(t2, "length", 10, "offset", 0, "searchNum", "8"), session).getBody());
		assertEquals(Arrays.asList(p3, "0.0公里"), Arrays.asList(noLoc.getJSONObject(0).get("plantId"), noLoc.getJSONObject(0).get("distribution")));
		// Both calls are expected to return a single row, for p3, with type 2 and no generation
		// today.
		for (JSONArray own : new JSONArray[] { listPage(t2, "2", 1), listPage(t2, "8", 0) }) {
			JSONObject r = own.getJSONObject(0);
			assertEquals(Arrays.asList(1, p3, "50.0kW", 2, "0.0度"), Arrays.asList(own.size(), r.get("plantId"), r.get("capacity"),
					r.getInteger("type"), r.get("genToday")));
		}
	}

	/**
	 * Fetches one page of up to 10 plants, sorted relative to the phone location 120.0,30.0.
	 */
	private JSONArray listPage(String t, String searchNum, int offset) throws Exception {
		return (JSONArray) JSON.toJSON(wx.getList(msg(t, "length", 10, "offset", offset, "searchNum", searchNum, "searchCon", "",
				"phoneLocation", "120.0,30.0"), session).getBody());
	}

	@Test
	public void userInfoGivesOrgOnlyForOrgStaff() throws Exception {
		int org = fx.org(0, "资料" + n);
		String tel = tel();
		int staff = fx.user(org, "0", tel);
		fx.jdbc.update("update sys_user set icon_url='/img/u.png' where id=?", staff);
		JSONObject u = j(wx.getUserInfo(msg(fx.login(staff, "1")), session).getBody());
		// For staff, orgName and orgCode both hold the organisation name.
		assertEquals("[" + staff + ", 用户" + tel + ", " + tel + ", 资料" + n + ", 资料" + n + ", /img/u.png]", Arrays.asList(u.get("userId"),
				u.get("userName"), u.get("userTel"), u.get("orgName"), u.get("orgCode"), u.get("avatarUrl")).toString());
		u = j(wx.getUserInfo(msg(owner(org, "1")), session).getBody());
		// A plant owner gets an empty orgName and "暂无" as orgCode.
		assertEquals("[, 暂无]", Arrays.asList(u.get("orgName"), u.get("orgCode")).toString());
	}

	@Test
	public void incomeCurveSumsDailyRowsPerMonthForPvAndStorageUsers() throws Exception {
		int org = fx.org(0, "收益" + n);
		int p = plant(org, 1, 10, "kW", "120.1,30.2", null);
		int q = plant(org, 1, 10, "kW", "120.1,30.2", null);
		int s = plant(org, 2, 1, "MWh", "120.1,30.2", null);
		// For 2023, March sums to 10 + 5 = 15 units and 4 + 2 = 6 income, and July has 7 units and
		// 3 income. The 2022 row falls outside the requested year.
		pvDay(p, day(2023, 3, 5), 10, 4);
		pvDay(q, day(2023, 3, 20), 5, 2);
		pvDay(p, day(2023, 7, 1), 7, 3);
		pvDay(p, day(2022, 3, 5), 100, 50);
		fx.insert("energy_storage_data", "plant_id", s, "data_time", day(2023, 3, 5), "charge_energy", 10.0, "discharge_energy", 8.0, "price", 3.0);
		fx.insert("energy_storage_data", "plant_id", s, "data_time", day(2023, 3, 20), "charge_energy", 5.0, "discharge_energy", 4.0, "price", 1.5);
		systemCache.init();
		JSONObject pvCurve = j(wx.genCurve(msg(owner(org, "1", p, q), "dimension", "year", "range", "2023"), session).getBody());
		assertEquals(12, pvCurve.getJSONArray("xData").size());
		assertEquals("[[0.0,0.0,15.0,0.0,0.0,0.0,7.0,0.0,0.0,0.0,0.0,0.0], [0.0,0.0,6.0,0.0,0.0,0.0,3.0,0.0,0.0,0.0,0.0,0.0]]",
				values(pvCurve.getJSONArray("yData"), "value").toString());
		// This storage user is also linked to PV plant p, so its income adds p's income: March 3 +
		// 1.5 + 4 = 8.5 and July 3.
		JSONArray st = j(wx.genCurve(msg(owner(org, "2", s, p), "dimension", "year", "range", "2023"), session).getBody()).getJSONArray("yData");
		assertEquals(Arrays.asList("充电量", "放电量", "收益"), values(st, "name"));
		// Indexes 2 and 6 are March and July in the 12-month series.
		assertEquals("[[15.0, 0.0], [12.0, 0.0], [8.5, 3.0]]", slots(st, 2, 6));
	}

	@Test
	public void unitScalesOnlyAboveTheThreshold() throws Exception {
		// 12345 is at least 10000, so it is divided by 10000 and shown as 1.2 with the larger
		// unit. 500 keeps its value and the base unit.
		assertEquals(JSON.parse("{value:1.2,unit:'万度'}"), JSON.parse(fx.post("/WXmonitor/getUnit.do", "value", 12345, "compare", 10000,
				"hex", 10000, "hexUnit", "万度", "unit", "度")));
		assertEquals("{unit=度, value=500.0}", wx.getUnit(500.0, 10000, 10000, "万度", "度").toString());
	}

	private int plant(int org, int type, double cap, String unit, String loc, Integer price) {
		int id = fx.plant(org, type, "电站" + n + "-" + System.nanoTime(), cap, unit, loc, price);
		// Stores today's 01:00 weather row, which the map popup card reads.
		fx.insert("sys_weather", "plant_id", id, "data_time", Fixture.day0() + 3600000, "weather", "晴", "day_picture_url", "/images/weather/qing.png");
		return id;
	}

	private int inverter(int plant, int type) {
		// Creates a type-4 parent device first and places the new device under it. Both names use
		// nanoTime to stay unique.
		return fx.device(plant, type, fx.device(plant, 4, null, "c" + System.nanoTime()), "d" + System.nanoTime());
	}

	private void data(String table, int device, int minute, double power, double energy) {
		// minute * 60000L does the multiplication in long, so the offset cannot overflow int.
		fx.insert(table, "device_id", device, "data_time", Fixture.day0() + minute * 60000L, "active_power", power, "daily_energy", energy);
	}

	private void pvDay(int plant, long time, double energy, double price) {
		fx.insert("inventer_storage_data", "plant_id", plant, "data_time", time, "daily_energy", energy, "daily_price", price);
	}

	private static long day(int y, int m, int d) {
		// clear() drops the time fields, so the result is local midnight. Calendar months start at
		// 0, hence m - 1.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d);
		return c.getTimeInMillis();
	}

	private String owner(int org, String plantType, int... plants) {
		// The user is created as type "1", linked to each listed plant and logged in with the
		// given plant-type string.
		int u = fx.user(org, "1", tel());
		for (int p : plants) {
			fx.insert("sys_user_plant", "user_id", u, "plant_id", p);
		}
		return fx.login(u, plantType);
	}

	private static String tel() {
		// Adds a nanoTime-based offset to 13000000000, which gives an 11-digit number that differs
		// between calls.
		return Long.toString(13000000000L + System.nanoTime() % 1000000000L);
	}

	/**
	 * Puts tokenId first, then the alternating keys and values. An odd count of extras makes kv[i
	 * + 1] throw.
	 */
	private static String msg(String tokenId, Object... kv) {
		JSONObject o = new JSONObject();
		o.put("tokenId", tokenId);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o.toJSONString();
	}

	private static JSONObject j(Object body) {
		return (JSONObject) JSON.toJSON(body);
	}

	private JSONObject dynamic(String tokenId) throws Exception {
		// Returns only the genPro part of the dynamic answer.
		return j(wx.getDynamic(msg(tokenId), session, null).getBody()).getJSONObject("genPro");
	}

	private List<Object> wxList(String t, String searchNum, int offset, int length) throws Exception {
		return values((JSONArray) JSON.toJSON(wx.getWXPlantList(msg(t, "searchNum", searchNum, "offset", offset, "length", length,
				"phoneLocation", "120.0,30.0"), session).getBody()), "plantId");
	}

	private static List<Object> values(JSONArray list) {
		return values(list, "value");
	}

	/**
	 * Collects field key from each object in the list, in list order. A missing key gives null.
	 */
	private static List<Object> values(JSONArray list, String key) {
		List<Object> result = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			result.add(list.getJSONObject(i).get(key));
		}
		return result;
	}

	/**
	 * For each series, picks the values at the given indexes, so the curve tests can compare
	 * chosen months as one string.
	 */
	private static String slots(JSONArray series, int... at) {
		List<Object> result = new ArrayList<>();
		for (int i = 0; i < series.size(); i++) {
			JSONArray v = series.getJSONObject(i).getJSONArray("value");
			List<Object> picked = new ArrayList<>();
			for (int k : at) {
				picked.add(v.get(k));
			}
			result.add(picked);
		}
		return result.toString();
	}
}
