/*
 * Tests PlantInfoService writes and reads against the database, plus UserService.savePlantOwner.
 * It covers paged plant lists over an org subtree, plant details, web and wx inserts with their
 * address chains and collector binding, rollback when a collector is unknown, owner linking
 * without duplicates, wx edits, plant-user create, edit and delete, and phone-based user types.
 * Each test builds its own orgs, plants and users with values from the static seq counter and
 * reads results back through fx.jdbc.
 */
package com.fenrador.serviceImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrador.Fixture;
import com.fenrador.lang.ServiceException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;
import com.fenrador.service.PlantInfoService;
import com.fenrador.service.UserService;
import com.fenrador.test.BaseJunit4Test;
import com.fenrador.util.SystemCache;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class PlantInfoServiceTest extends BaseJunit4Test {

	@Autowired
	private ApplicationContext ctx;
	@Autowired
	private PlantInfoService svc;
	@Autowired
	private UserService userService;
	@Autowired
	private Session session;
	private Fixture fx;
	/**
	 * Static so that values stay unique across test instances in one JVM: a millisecond value of
	 * 12345678 gives a start of 1234567800, and the first uq() returns "1234567801".
	 */
	private static long seq = System.currentTimeMillis() % 100000000L * 100;

	@Before
	public void setUp() {
		fx = new Fixture(ctx);
	}

	private static String uq() {
		return String.valueOf(++seq);
	}

	private static String q(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o.toJSONString();
	}

	/**
	 * The failure message is the response's msg; a body that is not a JSON object fails the cast.
	 */
	private static JSONObject ok(MessageBean m) {
		assertEquals(m.getMsg(), "100", m.getCode());
		return (JSONObject) JSON.toJSON(m.getBody());
	}

	private Map<String, Object> row(String sql, Object... args) {
		return fx.jdbc.queryForMap(sql, args);
	}

	private int count(String sql, Object... args) {
		return fx.jdbc.queryForObject(sql, Integer.class, args);
	}

	/**
	 * Creates a type "0" user in the org with phone "1" + uq() and returns its login token.
	 */
	private String staff(int org) {
		return fx.login(fx.user(org, "0", "1" + uq()), "1");
	}

	@Test
	public void listPlantInfoPagesTheUsersOrgSubtree() throws Exception {
		String s = uq();
		int org = fx.org(0, "列" + s), sub = fx.org(org, "子" + s), other = fx.org(0, "外" + s);
		int p1 = fx.plant(org, 1, "甲" + s, 100, "kW", "1,1", null);
		int p2 = fx.plant(sub, 2, "乙" + s, 2, "MW", "1,1", null);
		int p3 = fx.plant(org, 1, "丙" + s, 5, "kW", "1,1", null);
		fx.plant(other, 1, "丁" + s, 5, "kW", "1,1", null);
		String tok = staff(org);
		// Page 1 holds p1 and p2 and page 2 holds p3, so offset works as a 1-based page number
		// here; the plant in the other org is not counted in total 3.
		JSONObject page1 = ok(svc.listPlantInfo(q("tokenId", tok, "limit", 2, "offset", 1), session));
		assertEquals(3, page1.getIntValue("total"));
		JSONArray rows = page1.getJSONArray("rows");
		assertEquals(2, rows.size());
		assertEquals(p1 + "", rows.getJSONObject(0).getString("id"));
		assertEquals("光伏电站,分布式电站", rows.getJSONObject(0).getString("plantType"));
		// Capacity is shown as the stored value joined to its unit.
		assertEquals("100.0kW", rows.getJSONObject(0).getString("capacity"));
		assertEquals(p2 + "", rows.getJSONObject(1).getString("id"));
		assertEquals("储能电站,分布式电站", rows.getJSONObject(1).getString("plantType"));
		assertEquals(org + "", page1.getJSONObject("orgName").getString("value"));
		JSONObject page2 = ok(svc.listPlantInfo(q("tokenId", tok, "limit", 2, "offset", 2), session));
		assertEquals(1, page2.getJSONArray("rows").size());
		assertEquals(p3 + "", page2.getJSONArray("rows").getJSONObject(0).getString("id"));
	}

	@Test
	public void getPlantInfoGivesPlantUsersPhotosAndPrice() throws Exception {
		String s = uq(), tel = "1" + uq();
		int org = fx.org(0, "详" + s);
		int price = fx.price("电价" + s, 1, 0.8, 0.6, 0.3);
		int p = fx.plant(org, 1, "详站" + s, 30, "kW", "1,1", price);
		fx.jdbc.update("update plant_info set plant_photo='/a.png;/b.png' where id=?", p);
		fx.insert("sys_user_plant", "user_id", fx.user(org, "1", tel), "plant_id", p);
		JSONObject plant = ok(svc.getPlantInfo(q("tokenId", staff(org), "plantId", p), session)).getJSONObject("plantInfo");
		assertEquals("详站" + s, plant.getString("plantName"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(Fixture.day0()), plant.getString("gridConnectedDate"));
		assertEquals("光伏电站", plant.getJSONObject("plantTypeA").getString("name"));
		assertEquals(4, plant.getJSONArray("allTypeA").size());
		assertEquals("详" + s, plant.getString("orgName"));
		assertEquals(tel, plant.getJSONArray("user").getJSONObject(0).getString("userTel"));
		// Users are listed without a password.
		assertNull(plant.getJSONArray("user").getJSONObject(0).get("password"));
		assertEquals("/b.png", plant.getJSONArray("photo").getString(1));
		assertEquals("电价" + s, plant.getString("plantPrice"));
		assertEquals(price, plant.getIntValue("priceId"));
	}

	@Test
	public void webInsertWritesPlantAndAddressChainThenUpdateEditsBothAndCache() throws Exception {
		String s = uq();
		int org = fx.org(0, "建" + s);
		int price = fx.price("价" + s, 1, 1, 1, 1);
		String tok = staff(org);
		// The city entry comes before the province; the insert still links level 2 to the level-1
		// row.
		JSONArray adm = JSON.parseArray("[{name:'杭州市',value:'120.15,30.28',level:2},{name:'浙江省',value:'120.1,30.2',level:1}]");
		String base = q("tokenId", tok, "gridConnectedDate", "2023-05-06", "plantTypeB", 3, "plantAddr", "浙江省杭州市",
				"loaction", "120." + s + ",30.1", "plantFullAddress", "某路1号", "plantArea", 300, "plantIntroduction", "简介",
				"plantPrice", price, "orgId", org);
		JSONObject in = JSON.parseObject(base);
		in.putAll(JSON.parseObject(q("plantName", "网建" + s, "capacity", 1.5, "capUnit", "MW", "plantTypeA", 1, "administrative", adm)));
		int id = ok(svc.insertPlantInfo(in.toJSONString(), session)).getIntValue("plantId");
		Map<String, Object> p = row("select * from plant_info where id=?", id);
		assertEquals("网建" + s, p.get("plant_name"));
		// 1.5 MW is stored as capacity_base 1500.0.
		assertEquals(1500.0, p.get("capacity_base"));
		assertEquals(org, p.get("org_id"));
		assertEquals(price, p.get("price_id"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2023-05-06").getTime(), p.get("grid_connected_date"));
		Map<String, Object> a1 = row("select * from sys_address where plant_id=? and level=1", id);
		assertEquals("浙江省", a1.get("area_name"));
		assertEquals(0, a1.get("father_id"));
		assertEquals(a1.get("id"), row("select * from sys_address where plant_id=? and level=2", id).get("father_id"));
		assertEquals("1", SystemCache.plantTypeList.get(id + ""));
		in.put("plantName", "同址" + s);
		// The second insert reuses the same location, and its stored coordinates each shift by
		// 0.0002.
		String[] twin = row("select loaction from plant_info where id=?", ok(svc.insertPlantInfo(in.toJSONString(), session))
				.getIntValue("plantId")).get("loaction").toString().split(",");
		assertEquals(Double.parseDouble("120." + s) + 0.0002, Double.parseDouble(twin[0]), 1e-9);
		assertEquals(30.1002, Double.parseDouble(twin[1]), 1e-9);

		JSONObject up = JSON.parseObject(base);
		// Only a level-2 entry is sent, and the existing level-2 row is updated in place with it.
		up.putAll(JSON.parseObject(q("id", id, "plantName", "改名" + s, "capacity", 800, "capUnit", "kW", "plantTypeA", 3,
				"administrative", JSON.parseArray("[{name:'宁波市',value:'121.5,29.8',level:2}]"))));
		assertEquals("修改成功", svc.updatePlantInfo(up.toJSONString(), session).getMsg());
		p = row("select * from plant_info where id=?", id);
		assertEquals("改名" + s, p.get("plant_name"));
		assertEquals(800.0, p.get("capacity_base"));
		Map<String, Object> a2 = row("select * from sys_address where plant_id=? and level=2", id);
		assertEquals("宁波市", a2.get("area_name"));
		assertEquals("121.5", a2.get("location_x"));
		// The new type A, 3, is visible in the cache right after the update.
		assertEquals("3", SystemCache.plantTypeList.get(id + ""));
	}

	@Test
	public void wxPlantInfoGivesCollectorPortsOwnersAndAddress() throws Exception {
		String s = uq(), tel = "1" + uq();
		int org = fx.org(0, "微" + s);
		int price = fx.price("微价" + s, 1, 1, 1, 1);
		int p = fx.plant(org, 3, "微站" + s, 30, "kW", "120.2,30.3", price);
		fx.insert("sys_address", "plant_id", p, "area_name", "浙江省", "location_x", "120.1", "location_y", "30.2", "father_id", 0, "level", 1);
		// The collector has device type 4; the inverter below it (type 2) gets a model row and a
		// port 1 mapping with slave 3.
		int c = fx.device(p, 4, null, "pi01" + s);
		int m = fx.insert("device_detail_string_inverter", "model", "SG-" + s);
		int inv = fx.device(p, 2, c, "inv" + s);
		fx.jdbc.update("update coll_device set device_model_id=? where id=?", m, inv);
		fx.insert("coll_json_dev_set", "coll_id", c, "com_id", "1", "dev_id", inv, "slave_id", "3");
		fx.insert("sys_user_plant", "user_id", fx.user(org, "1", tel), "plant_id", p);
		JSONObject b = ok(svc.wxplantInfo(q("plantId", p)));
		assertEquals("微站" + s, b.getString("name"));
		// The first element matches the plant's type 3 given to fx.plant.
		assertEquals("[3,2]", b.getJSONArray("type").toJSONString());
		assertEquals("微价" + s, b.getString("price"));
		assertEquals(tel, b.getJSONArray("owner").getJSONObject(0).getString("userTel"));
		JSONObject coll = b.getJSONArray("collector").getJSONObject(0);
		assertEquals("pi01" + s, coll.getString("no"));
		assertEquals(1, coll.getIntValue("inventerNum"));
		JSONObject dev = coll.getJSONArray("serialPort").getJSONObject(0).getJSONArray("datas").getJSONObject(0);
		assertEquals("SG-" + s, dev.getString("model"));
		assertEquals("组串式逆变器", dev.getString("type"));
		assertEquals("3", dev.getString("addr"));
		// The second serial port is listed even though it has no devices.
		assertEquals(0, coll.getJSONArray("serialPort").getJSONObject(1).getJSONArray("datas").size());
		assertEquals("浙江省", b.getJSONObject("addr").getJSONArray("administrative").getJSONObject(0).getString("name"));
	}

	/**
	 * Builds a wx insert request. Its location is given as "lat,lng" and is stored as "lng,lat"
	 * (30.25,120.17 becomes 120.17,30.25).
	 */
	private String wxPlant(String tok, String name, int price, String ownerTel, String... sns) {
		JSONArray coll = new JSONArray();
		for (String sn : sns) {
			coll.add(JSON.parseObject(q("no", sn)));
		}
		return q("tokenId", tok, "name", name, "price_id", price, "capacity", 50, "area", 200, "collector", coll, "type",
				JSON.parseArray("[3,1]"), "owner", JSON.parseArray("[" + q("userName", "业主", "userTel", ownerTel) + "]"), "addr",
				JSON.parseObject("{detail:'某路1号',location:'30.25,120.17',administrativeAddr:'浙江省杭州市',"
						+ "administrative:[{name:'浙江省',lng:'120.1',lat:'30.2'},{name:'杭州市',lng:'120.15',lat:'30.28'}]}"));
	}

	/**
	 * Inserts a collector (type 4) and one child device (type 2) in the org, neither bound to a
	 * plant.
	 */
	private int collector(int org, String sn) {
		int c = fx.insert("coll_device", "device_sn", sn, "device_type", 4, "org_id", org);
		fx.insert("coll_device", "device_sn", "d" + sn, "device_type", 2, "org_id", org, "parent_id", c);
		return c;
	}

	@Test
	public void wxInsertPlantCreatesOwnerAndBindsBothCollectorVersions() throws Exception {
		String s = uq(), tel = "1" + uq();
		int org = fx.org(0, "微建" + s);
		int price = fx.price("价" + s, 1, 1, 1, 1);
		collector(org, "pi01" + s);
		collector(org, "pi02" + s);
		MessageBean m = svc.wxinsertPlantInfo(wxPlant(staff(org), "微建站" + s, price, tel, "pi01" + s, "pi02" + s), session);
		JSONObject b = ok(m);
		int id = b.getIntValue("plantId");
		assertEquals(1, b.getIntValue("plantNum"));
		Map<String, Object> p = row("select * from plant_info where id=?", id);
		assertEquals("微建站" + s, p.get("plant_name"));
		assertEquals(org, p.get("org_id"));
		assertEquals("120.17,30.25", p.get("loaction"));
		assertEquals(3, p.get("plant_type_a"));
		assertEquals(price, p.get("price_id"));
		assertEquals("浙江省/杭州市", row("select concat(f.area_name,'/',a.area_name) n from sys_address a join sys_address f"
				+ " on f.id=a.father_id where a.plant_id=? and a.level=2 and f.level=1 and f.father_id=0", id).get("n"));
		Map<String, Object> owner = row("select * from sys_user where user_tel=?", tel);
		assertEquals("1", owner.get("user_type"));
		assertEquals(org, owner.get("org_id"));
		assertEquals(1, count("select count(*) from sys_user_plant where user_id=? and plant_id=?", owner.get("id"), id));
		assertEquals(1, count("select count(*) from sys_user_role where user_id=? and role_id=2", owner.get("id")));
		// Both collectors and their children, four rows in all, are bound to the new plant and
		// org.
		assertEquals(4, count("select count(*) from coll_device where plant_id=? and org_id=?", id, org));
	}

	@Test
	public void wxInsertWithUnknownCollectorRollsBackEverything() throws Exception {
		String s = uq(), tel = "1" + uq();
		int org = fx.org(0, "滚" + s);
		int c = collector(org, "pi01" + s);
		String req = wxPlant(staff(org), "滚站" + s, 1, tel, "pi01" + s, "pi02x" + s);
		// The second serial number does not exist, so the call throws after the first collector
		// was matched.
		assertEquals("采集器不存在", assertThrows(ServiceException.class, () -> svc.wxinsertPlantInfo(req, session)).getMessage());
		assertEquals(0, count("select count(*) from plant_info where plant_name=?", "滚站" + s));
		assertEquals(0, count("select count(*) from sys_user where user_tel=?", tel));
		// Nothing remains: no plant, no owner, and the first collector is still unbound.
		assertNull(row("select plant_id from coll_device where id=?", c).get("plant_id"));
	}

	@Test
	public void ownersAreLinkedOnceAndNeverDuplicated() throws Exception {
		String s = uq(), tel = "1" + uq();
		int org = fx.org(0, "主" + s);
		int p1 = fx.plant(org, 1, "主一" + s, 1, "kW", "1,1", null), p2 = fx.plant(org, 1, "主二" + s, 1, "kW", "1,1", null);
		int owner = fx.user(org, "1", tel);
		String tok = staff(org);
		// The phone already belongs to a user, so both calls link that user instead of creating
		// one.
		for (int i = 0; i < 2; i++) {
			ok(userService.savePlantOwner(q("tokenId", tok, "plantId", p2 + "", "userName", "另名", "userTel", tel), session));
		}
		assertEquals(1, count("select count(*) from sys_user where user_tel=?", tel));
		assertEquals(1, count("select count(*) from sys_user_plant where user_id=? and plant_id=?", owner, p2));
		String link = q("tokenId", tok, "userId", owner, "plantId", p1);
		MessageBean linked = svc.insertPlantOwner(link, session);
		// The response code and message are joined into one string to compare them together.
		assertEquals("100新增成功", linked.getCode() + linked.getMsg());
		assertEquals(1, count("select count(*) from sys_user_plant where user_id=? and plant_id=?", owner, p1));
		// Linking the same owner and plant a second time throws instead of adding a row.
		assertEquals("此账号是该电站业主", assertThrows(ServiceException.class, () -> svc.insertPlantOwner(link, session)).getMessage());
	}

	@Test
	public void wxUpdatePlantRenamesAndReprices() throws Exception {
		String s = uq();
		int org = fx.org(0, "改" + s);
		int price = fx.price("新价" + s, 1, 1, 1, 1);
		int p = fx.plant(org, 1, "旧名" + s, 1, "kW", "1,1", null);
		String tok = staff(org);
		MessageBean m = svc.wxupdatePlantInfo(q("tokenId", tok, "plantId", p, "type", 1, "name", "新电站"), session);
		assertEquals("100设置已生效", m.getCode() + m.getMsg());
		// Type 7 takes a price id as its name value.
		m = svc.wxupdatePlantInfo(q("tokenId", tok, "plantId", p, "type", 7, "name", price), session);
		assertEquals("100设置已生效", m.getCode() + m.getMsg());
		Map<String, Object> r = row("select * from plant_info where id=?", p);
		assertEquals("新电站", r.get("plant_name"));
		// pinyin_search holds the initials of the new name.
		assertEquals("xdz", r.get("pinyin_search"));
		assertEquals(price, r.get("price_id"));
		// Neither edit touches the plant type.
		assertEquals(1, r.get("plant_type_a"));
	}

	@Test
	public void wxUpdateRefusesUnsupportedOrMissingType() throws Exception {
		String s = uq();
		int org = fx.org(0, "拒" + s);
		int p = fx.plant(org, 1, "拒站" + s, 1, "kW", "1,1", null);
		String tok = staff(org);
		// An unknown type gives code 101 with a message, while a missing type throws.
		MessageBean m = svc.wxupdatePlantInfo(q("tokenId", tok, "plantId", p, "type", 8, "name", "x"), session);
		assertEquals("101", m.getCode());
		assertEquals("NOT SUPPORT REQUEST TYPE", m.getMsg());
		assertEquals("请求参数不完整", assertThrows(ServiceException.class,
				() -> svc.wxupdatePlantInfo(q("tokenId", tok, "plantId", p, "name", "x"), session)).getMessage());
		assertEquals("拒站" + s, row("select plant_name from plant_info where id=?", p).get("plant_name"));
	}

	@Test
	public void plantUsersAreCreatedEditedAndDeleted() throws Exception {
		String s = uq(), tel = "1" + uq();
		int org = fx.org(0, "户" + s);
		int p = fx.plant(org, 1, "户站" + s, 1, "kW", "1,1", null);
		String tok = staff(org);
		// With useTel true, login_id becomes the phone and the given loginId "x" is not used.
		JSONObject b = ok(svc.insertPlantUser(q("tokenId", tok, "useTel", true, "userTel", tel, "loginId", "x", "password", "pw",
				"userName", "张三", "email", "a@b.c", "orgId", org, "status", "0", "plantId", p), session));
		int uid = b.getIntValue("userId");
		Map<String, Object> u = row("select * from sys_user where id=?", uid);
		assertEquals(tel, u.get("login_id"));
		assertEquals("1", u.get("user_type"));
		assertEquals("zhangsan", u.get("pinyin_search"));
		assertEquals(1, count("select count(*) from sys_user_role where user_id=? and role_id=2", uid));
		assertEquals(1, count("select count(*) from sys_user_plant where user_id=? and plant_id=?", uid, p));
		ok(svc.updatePlantUser(q("tokenId", tok, "userId", uid, "plantId", p, "userName", "李四", "userTel", tel, "password", "pw2",
				"email", "e", "loginId", "ls" + s, "status", "1"), session));
		u = row("select * from sys_user where id=?", uid);
		assertEquals("李四", u.get("user_name"));
		assertEquals("pw2", u.get("password"));
		assertEquals("1", u.get("user_status"));
		// Leaving out password keeps the stored one.
		ok(svc.updatePlantUser(q("tokenId", tok, "userId", uid, "plantId", p, "userName", "李四", "userTel", tel, "email", "e",
				"loginId", "ls" + s, "status", "1"), session));
		assertEquals("pw2", row("select password from sys_user where id=?", uid).get("password"));
		ok(svc.deletePlantUser(q("tokenId", tok, "id", uid), session));
		JSONObject plant = ok(svc.getPlantInfo(q("tokenId", tok, "plantId", p), session)).getJSONObject("plantInfo");
		assertEquals(0, plant.getJSONArray("user").size());
		// Deleting id -1 throws "删除失败".
		assertEquals("删除失败", assertThrows(ServiceException.class,
				() -> svc.deletePlantUser(q("tokenId", tok, "id", -1), session)).getMessage());
	}

	@Test
	public void getUserTypeTellsUnregisteredOwnerOrStaff() throws Exception {
		String owner = "1" + uq(), other = "1" + uq();
		int org = fx.org(0, "型" + uq());
		int uid = fx.user(org, "1", owner);
		fx.user(org, "0", other);
		// A phone with no user gives "1", an owner gives "2" with its userId, and staff gives "3".
		assertEquals("1", ok(svc.getUserType(q("userTel", "1" + uq()), session)).getString("type"));
		JSONObject b = ok(svc.getUserType(q("userTel", owner), session));
		assertEquals("2", b.getString("type"));
		assertEquals(uid + "", b.getString("userId"));
		assertEquals("3", ok(svc.getUserType(q("userTel", other), session)).getString("type"));
	}
}
