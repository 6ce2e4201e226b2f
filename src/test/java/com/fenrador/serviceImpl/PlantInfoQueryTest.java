/*
 * Tests PlantInfoService reads and edits over an org tree A > B > C plus a separate org O, with
 * the test user logged in at A. It covers photo upload and delete against the directory and
 * request URL from ConfigParam, org and area trees, per-user plant lists and type profiles, plant
 * ascription, type and price lists, and weather from the database or from a stub. It also checks
 * that type edits reload SystemCache. Names, phones and coordinates carry the suffix k so that
 * each run's rows stay distinct.
 */
package com.fenrador.serviceImpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrador.Fixture;
import com.fenrador.bean.SysWeather;
import com.fenrador.lang.ConfigParam;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;
import com.fenrador.msg.session.User;
import com.fenrador.service.PlantInfoService;
import com.fenrador.test.BaseJunit4Test;
import com.fenrador.util.SystemCache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;

public class PlantInfoQueryTest extends BaseJunit4Test {

	@Autowired
	private ApplicationContext ctx;
	@Autowired
	private PlantInfoService service;
	@Autowired
	private Session session;
	@Autowired
	private SystemCache systemCache;
	@Autowired
	private ConfigParam config;
	private Fixture fx;
	/**
	 * Six-digit nanoTime suffix appended to names, phones and longitudes.
	 */
	private final String k = String.valueOf(System.nanoTime() % 1000000);
	/**
	 * Counter so that each login gets a different phone.
	 */
	private int n;
	// 组织 A > B > C, 另一组织 O; 用户在 A
	private int a, b, c, o;
	private String t;

	@Before
	public void setUp() {
		fx = new Fixture(ctx);
		a = fx.org(0, "A" + k);
		b = fx.org(a, "B" + k);
		c = fx.org(b, "C" + k);
		o = fx.org(0, "O" + k);
		t = login(a, "0");
	}

	/**
	 * Phone is "15" + k + n, with password "1" and the given user type.
	 */
	private String login(int org, String type) {
		return fx.login(fx.user(org, type, "15" + k + (n++)), "1");
	}

	private int plant(int org, int type, String name) {
		// Appending k to "120.1" gives each run's plants a distinct longitude.
		return fx.plant(org, type, name + k, 100, "kW", "120.1" + k + ",30.2", null);
	}

	/**
	 * Writes an address chain of levels 1..n; each row's father_id is the previous row's id, and
	 * the first row's is 0.
	 */
	private void addr(int plant, String... names) {
		int f = 0;
		for (int i = 0; i < names.length; i++) {
			f = fx.insert("sys_address", "plant_id", plant, "area_name", names[i] + k, "location_x", "12" + i,
					"location_y", "3" + i, "father_id", f, "level", i + 1);
		}
	}

	private static String j(Object... kv) {
		// The ordered flag keeps keys in insertion order in the request text.
		JSONObject m = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m.toJSONString();
	}

	private static void eq(String expected, Object actual) {
		// Both sides are parsed as JSON, so key order and the relaxed quoting in expected strings
		// do not matter.
		assertEquals(JSON.parse(expected), JSON.parse(JSON.toJSONString(actual)));
	}

	/**
	 * Renders nodes as comma-joined names with children in brackets, for example A[B[C[P2]],P1].
	 */
	private static String tree(Object nodes) {
		StringBuilder s = new StringBuilder();
		for (Object x : (List<?>) nodes) {
			Map<?, ?> m = (Map<?, ?>) x;
			s.append(s.length() > 0 ? "," : "").append(m.get("name"));
			if (m.get("children") != null) {
				s.append("[").append(tree(m.get("children"))).append("]");
			}
		}
		return s.toString();
	}

	private String photo(int p) {
		return fx.jdbc.queryForObject("select plant_photo from plant_info where id=?", String.class, p);
	}

	private MessageBean upload(int p, String... files) throws Exception {
		MockMultipartHttpServletRequest r = new MockMultipartHttpServletRequest();
		r.addParameter("tokenId", t);
		r.addParameter("plantId", "" + p);
		for (String f : files) {
			r.addFile(new MockMultipartFile("file", f, "image/png", f.getBytes()));
		}
		return service.uploadPlantPhoto(r, session);
	}

	private File file(String url) {
		// Maps a photo URL to its file by appending the part from the last "/" to the photo
		// directory.
		return new File(config.getPlantPhotoURL() + url.substring(url.lastIndexOf("/")));
	}

	@Test
	public void uploadPlantPhotoStoresFilesAndWxDeleteRemovesOne() throws Exception {
		int p = plant(a, 1, "照片");
		assertEquals("上传成功", upload(p, "a.png", "b.jpg").getMsg());
		String[] urls = photo(p).split(";");
		// The stored value ends each URL with ";", including the last one.
		assertEquals(urls[0] + ";" + urls[1] + ";", photo(p));
		for (String u : urls) {
			assertTrue(u.startsWith(config.getPlantPhotoRequestURL() + "/"));
			assertTrue(file(u).exists());
		}
		// The served URL returns exactly the uploaded bytes.
		assertArrayEquals("a.png".getBytes(), fx.fetch(urls[0]).getContentAsByteArray());
		MessageBean m = service.deleteWXPlantPhoto(j("plantId", "" + p, "tokenId", t, "pic", urls[0]), session);
		assertEquals("100", m.getCode());
		assertEquals(urls[1] + ";", photo(p));
		assertFalse(file(urls[0]).exists());
		// After deletion the file is gone and the URL answers 404, while the other photo remains.
		assertEquals(404, fx.fetch(urls[0]).getStatus());
		assertTrue(file(urls[1]).exists());
	}

	@Test
	public void deletePlantPhotoRemovesOneUrlOfTheStoredList() throws Exception {
		int p = plant(a, 1, "照片删");
		upload(p, "a.png", "b.png", "c.png");
		String[] urls = photo(p).split(";");
		MessageBean m = service.deletePlantPhoto(j("plantId", "" + p, "imgUrl", urls[1]), session, null);
		assertEquals("100", m.getCode());
		// Deleting the middle URL keeps the order and the trailing ";" of the others.
		assertEquals(urls[0] + ";" + urls[2] + ";", photo(p));
		assertFalse(file(urls[1]).exists());
	}

	@Test
	public void photoRulesRefuseAFourthPhotoAndUnknownUrls() throws Exception {
		int p = plant(a, 1, "照片限");
		upload(p, "a.png", "b.png");
		String before = photo(p);
		// Two stored plus two new would make four, over the limit of three; the stored list is
		// left unchanged.
		MessageBean m = upload(p, "c.png", "d.png");
		assertEquals("只能上传3张图片，请核实后上传", m.getMsg());
		assertEquals(before, photo(p));
		// A URL that is not in the stored list gives code 101 and changes nothing.
		m = service.deleteWXPlantPhoto(j("plantId", "" + p, "tokenId", t, "pic", "http://x/none.png"), session);
		assertEquals("101", m.getCode());
		assertEquals(before, photo(p));
	}

	@Test
	public void orgAndAreaTreesHoldTheUsersOrgsAndPlants() throws Exception {
		int p1 = plant(a, 1, "P1-"), p2 = plant(c, 1, "P2-");
		MessageBean m = service.getSubsetOrg(j("tokenId", t), session);
		// Lists A's descendants B and C but not A itself, with ids as strings.
		eq(String.format("[{name:'B%s',value:'%d'},{name:'C%1$s',value:'%d'}]", k, b, c), m.getBody());
		m = service.getSubsetOrg(j("tokenId", login(c, "0")), session);
		// C has no child orgs, so the body is null and only the message says so.
		assertNull(m.getBody());
		assertEquals("没有子集", m.getMsg());
		// Child orgs are listed before an org's own plants: B[C[P2]] comes before P1 under A.
		assertEquals(String.format("A%1$s[B%1$s[C%1$s[P2-%1$s]],P1-%1$s]", k),
				tree(service.getPlantTreeByOrg(j("tokenId", t), session).getBody()));
		// Province and city carry the same name here and still appear as two nested nodes.
		addr(p1, "京", "京", "区", "街1"); // 直辖市: 省、市同名
		addr(p2, "京", "京", "区", "街2");
		assertEquals(String.format("京%1$s[京%1$s[区%1$s[街1%1$s[P1-%1$s],街2%1$s[P2-%1$s]]]]", k),
				tree(service.getPlantTreeByArea(j("tokenId", t), session).getBody()));
	}

	@Test
	public void plantsForUserAndTheirTypeProfile() throws Exception {
		int p1 = plant(a, 1, "P1-"), p2 = plant(b, 2, "P2-"), p3 = plant(o, 4, "P3-");
		// A personal-set row of type 1 links org A to p3, which belongs to O.
		fx.insert("sys_personal_set", "belong_id", "" + a, "type", 1, "object_id", "" + p3);
		String owner = login(o, "1");
		fx.insert("sys_user_plant", "user_id", Integer.parseInt(session.getAttribute(owner).getId()), "plant_id", p3);
		// Through the endpoint with type 1, A's staff see p1, p2 and the linked p3.
		assertEquals(JSON.toJSONString(Arrays.asList(p1, p2, p3)), fx.post("/PlantInfo/getPlantsForUser.do", "tokenId", t, "type", 1));
		// Type 0 gives only the plants in A's own subtree.
		assertEquals(Arrays.asList(p1, p2), service.getPlantsForUser(t, session, 0));
		// The O user gets p3 through the sys_user_plant row.
		assertEquals(Arrays.asList(p3), service.getPlantsForUser(owner, session, 1));
		// A type "2" user in A gets an empty list.
		assertTrue(service.getPlantsForUser(login(a, "2"), session, 1).isEmpty());
		// The type queries read SystemCache, so it is reloaded after the plants were added.
		systemCache.init();
		Map<String, List<Integer>> types = new HashMap<>();
		types.put("1", Arrays.asList(p1));
		types.put("2", Arrays.asList(p2));
		types.put("4", Arrays.asList(p3));
		assertEquals(types, JSON.parseObject(fx.post("/PlantInfo/getPlantsTypeForUser.do", "tokenId", t, "type", 1)));
		// Without serviceType the answer for this mix of types 1, 2 and 4 is "3"; with serviceType
		// 0 it is the joined list.
		assertEquals("3", fx.post("/PlantInfo/getPlantTypeForUser.do", "tokenId", t, "type", 1));
		assertEquals("1,2,4", fx.post("/PlantInfo/getPlantTypeForUser.do", "tokenId", t, "type", 1, "serviceType", 0));
		User u = session.getAttribute(t);
		assertEquals("3", service.getPlantTypeForUser(u, 1, 1));
		assertEquals("4", service.getPlantTypeForUser(session.getAttribute(owner), 1, 1));
	}

	@Test
	public void plantAscriptionWritesAssignmentsAndMarksPlants() throws Exception {
		int p1 = plant(a, 1, "P1-"), p2 = plant(b, 1, "P2-"), p3 = plant(o, 1, "P3-");
		addr(p1, "归属省");
		// p1 is already set to B before the call.
		fx.insert("sys_personal_set", "belong_id", "" + b, "type", 1, "object_id", "" + p1);
		MessageBean m = service.insertPlantAscription(j("tokenId", t, "orgId", "" + b, "plantId", p3 + "," + p2),
				session);
		assertEquals("设置归属成功！", m.getBody());
		String q = "select object_id from sys_personal_set where type=1 and belong_id=?";
		// After the call B holds only p3: the earlier p1 row is gone and p2, which lies in B's own
		// subtree, is not written.
		assertEquals(Arrays.asList("" + p3), fx.jdbc.queryForList(q, String.class, "" + b));
		// A, B's parent, also gets a row for p3.
		assertEquals(Arrays.asList("" + p3), fx.jdbc.queryForList(q, String.class, "" + a));
		m = service.getPlantAscription(j("tokenId", t, "orgId", "" + b, "serviceType", "2"), session);
		JSONObject body = (JSONObject) JSON.toJSON(m.getBody());
		assertEquals("0", body.getJSONObject("areaInfo").getString("id"));
		// Area child ids are level and name joined by ":".
		assertEquals("1:归属省" + k, body.getJSONArray("kidsArea").getJSONObject(0).getString("id"));
		// With serviceType 2 each plant under A comes back with a showType.
		eq(String.format("[{id:%d,name:'P1-%4$s',showType:0},{id:%d,name:'P2-%4$s',showType:1},"
				+ "{id:%d,name:'P3-%4$s',showType:2}]", p1, p2, p3, k), body.get("plantsInfo"));
		m = service.getPlantAscription(j("tokenId", t, "orgId", "" + b), session);
		assertEquals("100", m.getCode());
		// Without serviceType the plantsInfo list is absent.
		assertNull(((Map<?, ?>) m.getBody()).get("plantsInfo"));
	}

	@Test
	public void plantTypeListsComeFromTheTypeTables() throws Exception {
		List<?> body = (List<?>) service.getPlantType(null).getBody();
		// The first list holds the four plant types, and the second has three entries.
		eq("[{id:1,name:'光伏电站'},{id:2,name:'储能电站'},{id:3,name:'光储电站'},{id:4,name:'能效电站'}]", body.get(0));
		assertEquals(3, ((List<?>) body.get(1)).size());
	}

	@Test
	public void weatherFromTheDatabaseRowOrTheWeatherService() throws Exception {
		Fixture.stub("weather_stub.py", 18082);
		int p1 = plant(a, 1, "天气1"), p2 = plant(a, 1, "天气2");
		// p1 has a stored weather row for today, so that row is returned.
		fx.insert("sys_weather", "plant_id", p1, "data_time", Fixture.day0() + 3600000, "weather", "冻雨",
				"day_picture_url", "/images/weather/dongyu.png");
		SysWeather w = (SysWeather) ((List<?>) service.getPlantWeather(j("plantId", p1), session).getBody()).get(0);
		assertEquals("冻雨", w.getWeather());
		String loc = fx.jdbc.queryForObject("select loaction from plant_info where id=?", String.class, p2);
		// p2 has no row, so the expected entry is picked by the first byte of the SHA-256 of its
		// stored location, modulo 7.
		int h = MessageDigest.getInstance("SHA-256").digest(loc.getBytes(StandardCharsets.UTF_8))[0] & 0xff;
		w = (SysWeather) ((List<?>) service.getPlantWeather(j("plantId", p2), session).getBody()).get(0);
		assertEquals("晴,多云,阴,小雨,中雨,雷阵雨,小雪".split(",")[h % 7], w.getWeather());
		assertEquals("/images/weather/" + "qing,duoyun,yin,xiaoyu,zhongyu,leizhenyu,xiaoxue".split(",")[h % 7] + ".png",
				w.getDayPictureUrl());
		// serviceType 1 gives three days, the third dated two days after today.
		List<?> three = (List<?>) service.getPlantWeather(j("plantId", p2, "serviceType", "1"), session).getBody();
		assertEquals(3, three.size());
		assertEquals(Fixture.day0(2), (long) ((SysWeather) three.get(2)).getDataTime());
	}

	@Test
	public void powerPricesDefaultByPlantTypeAndDetail() throws Exception {
		eq("{powerPrice:'0.85'}", service.getDefaultPowerPrice().getBody());
		int p1 = fx.price("电价1" + k, 1.2, 1.0, 0.8, 0.4), p2 = fx.price("电价2" + k, 1, 1, 1, 1);
		fx.price("电价3" + k, 1, 1, 1, 1);
		// Only p1 and p2 get plant type 7, so the third price is not listed.
		fx.jdbc.update("update sys_power_price set plant_type='7' where id in (?,?)", p1, p2);
		// Price type 4 of p1 now has neg_price 0, which is shown as "--".
		fx.jdbc.update("update sys_power_price_detail set neg_price=0 where price_id=? and price_type=4", p1);
		List<?> list = (List<?>) service.getCnPlantPrice(j("plantType", "7"), session).getBody();
		// Drops prices left by other runs, keeping only names that end with this run's k.
		list.removeIf(x -> !((Map<?, ?>) x).get("name").toString().endsWith(k));
		eq(String.format("[{id:%d,name:'电价1%3$s'},{id:%d,name:'电价2%3$s'}]", p1, p2, k), list);
		List<?> d = (List<?>) service.getPlantPriceDetail(j("id", p1), session).getBody();
		assertEquals(4, d.size());
		eq("{neg:'0.1',pos:1.2,time:'00:00~06:00'}", d.get(0));
		eq("{neg:'--',pos:0.4,time:'18:00~24:00'}", d.get(3));
	}

	@Test
	public void plantTypeEditsReloadSystemCache() throws Exception {
		int p = fx.plant(a, 1, "缓存" + k, 100, "kW", "121," + k, fx.price("缓存价" + k, 1, 1, 1, 1));
		systemCache.init();
		assertEquals("1", SystemCache.plantTypeList.get("" + p));
		// Changing plantTypeA from 1 to 2 moves the plant between type lists in both cache maps.
		MessageBean m = service.updatePlantInfo(j("tokenId", t, "id", p, "plantName", "缓存" + k, "gridConnectedDate",
				"2024-01-01", "capacity", "50", "plantTypeA", 2, "plantTypeB", 1, "plantAddr", "浙江省", "loaction",
				"121," + k, "plantFullAddress", "杭州", "plantArea", 10, "plantIntroduction", "", "plantPrice",
				fx.jdbc.queryForObject("select price_id from plant_info where id=?", Integer.class, p), "capUnit", "MW",
				"administrative", new Object[0]), session);
		assertEquals("修改成功", m.getMsg());
		assertEquals("2", SystemCache.plantTypeList.get("" + p));
		assertTrue(SystemCache.plantTypeMap.get("2").contains("" + p));
		assertFalse(SystemCache.plantTypeMap.getOrDefault("1", Arrays.asList()).contains("" + p));
		// wx type 2 takes the list [4, 3] as type A 4 and type B 3.
		m = service.wxupdatePlantInfo(j("tokenId", t, "plantId", p, "type", 2, "name", Arrays.asList(4, 3)), session);
		assertEquals("设置已生效", m.getMsg());
		assertEquals("4", SystemCache.plantTypeList.get("" + p));
		assertFalse(SystemCache.plantTypeMap.getOrDefault("2", Arrays.asList()).contains("" + p));
		assertEquals(3, (int) fx.jdbc.queryForObject("select plant_type_b from plant_info where id=?", Integer.class, p));
	}
}
