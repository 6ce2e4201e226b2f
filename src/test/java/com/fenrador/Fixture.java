/*
 * Builds test data directly in the database and drives the web layer for tests. insert is the
 * base: the other builders call it with column/value pairs and chain the returned ids, so an org
 * id feeds user and plant, and a plant id feeds device. login skips the login request by putting a
 * User into the Session bean under a random token. fetch and post send requests through MockMvc
 * built on the same context, and stub starts an external python3 script and waits for its port.
 */
package com.fenrador;

import com.alibaba.fastjson.JSONObject;
import com.fenrador.dao.SysOrgMapper;
import com.fenrador.msg.session.Session;
import com.fenrador.msg.session.User;
import com.fenrador.util.Util;

import java.io.File;
import java.net.Socket;
import java.net.URI;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.UUID;

import javax.sql.DataSource;

import org.springframework.context.ApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * 测试数据: 每个测试建立自己的组织、用户、电站、设备与采集数据
 */
public class Fixture {

	public final JdbcTemplate jdbc;
	private final ApplicationContext ctx;

	public Fixture(ApplicationContext ctx) {
		this.ctx = ctx;
		this.jdbc = new JdbcTemplate(ctx.getBean(DataSource.class));
	}

	/** insert("table", "col1", v1, "col2", v2 ...) 返回自增 id */
	public int insert(String table, Object... kv) {
		// kv alternates column names and values: even indexes become columns and odd ones become ?
		// placeholders. Only the values are bound as parameters; the table and column names go
		// into the SQL text as given.
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			cols.append(i == 0 ? "" : ",").append(kv[i]);
			marks.append(i == 0 ? "?" : ",?");
		}
		String sql = "INSERT INTO " + table + " (" + cols + ") VALUES (" + marks + ")";
		KeyHolder key = new GeneratedKeyHolder();
		jdbc.update(con -> {
			PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			for (int i = 1; i < kv.length; i += 2) {
				// An odd index i maps to parameter i/2+1, so indexes 1, 3 and 5 fill parameters 1,
				// 2 and 3.
				ps.setObject(i / 2 + 1, kv[i]);
			}
			return ps;
		}, key);
		return key.getKey().intValue();
	}

	public int org(int fatherId, String name) {
		// The name is also used as org_code, so two orgs with the same name share a code.
		return insert("sys_org", "father_id", fatherId, "org_name", name, "org_code", name, "org_type", "0");
	}

	public int user(int orgId, String userType, String tel) {
		// The phone number is also the login id and the password is "pw" plus the number, which is
		// how StartControllerTest logs in.
		return insert("sys_user", "login_id", tel, "password", "pw" + tel, "user_name", "用户" + tel, "user_tel", tel,
				"org_id", orgId, "user_type", userType, "user_status", "0", "user_valid", "0");
	}

	/** 以该用户登录, 返回 tokenId */
	public String login(int userId, String plantType) {
		// Bypasses the login endpoint: the user type and org are read back from the rows written
		// by user(), the org through SysOrgMapper, and the User is stored in Session under a fresh
		// random UUID.
		User u = new User();
		u.setId(String.valueOf(userId));
		u.setUserName("用户" + userId);
		u.setUserType(jdbc.queryForObject("select user_type from sys_user where id=?", String.class, userId));
		Integer orgId = jdbc.queryForObject("select org_id from sys_user where id=?", Integer.class, userId);
		u.setUserOrg(ctx.getBean(SysOrgMapper.class).getOrgById(String.valueOf(orgId)));
		u.setPlantType(plantType);
		String tokenId = UUID.randomUUID().toString();
		ctx.getBean(Session.class).setAttribute(tokenId, u);
		return tokenId;
	}

	/** 电站, 经纬度 "lng,lat" */
	public int plant(int orgId, int typeA, String name, double capacity, String unit, String location, Integer priceId) {
		// capacity is also written as capacity_base, and both the creation and grid-connection
		// times are today's midnight.
		return insert("plant_info", "plant_name", name, "capacity", capacity, "unit", unit, "capacity_base", capacity,
				"plant_type_a", typeA, "plant_type_b", 2, "loaction", location, "plant_addr", "浙江省杭州市",
				"org_id", orgId, "price_id", priceId, "plant_status", "1", "plant_valid", "0",
				"create_time", day0(), "grid_connected_date", day0());
	}

	/** 电价方案, 尖峰平谷各一档 (price_type 1..4) */
	public int price(String name, double jian, double feng, double ping, double gu) {
		int id = insert("sys_power_price", "price_name", name, "plant_type", "1");
		// The four tiers split the day into six-hour slots in the order given: tier 1 runs 00:00
		// to 06:00, 2 runs 06:00 to 12:00, 3 runs 12:00 to 18:00 and 4 runs 18:00 to 24:00.
		double[] p = { jian, feng, ping, gu };
		for (int i = 0; i < 4; i++) {
			insert("sys_power_price_detail", "price_id", id, "price_type", i + 1, "pos_price", p[i], "neg_price", 0.1,
					"start_time", String.format("%02d:00", i * 6), "end_time", String.format("%02d:00", i * 6 + 6));
		}
		return id;
	}

	public int device(int plantId, int type, Integer parentId, String sn) {
		// org_id is copied from the plant row, so the plant must exist first; parentId links the
		// new row to another device's id.
		return insert("coll_device", "device_sn", sn, "device_name", "设备" + sn, "device_type", type, "plant_id", plantId,
				"org_id", jdbc.queryForObject("select org_id from plant_info where id=?", Integer.class, plantId),
				"parent_id", parentId);
	}

	/** GET 程序给出的地址, 如部署时经 DispatcherServlet 的第一级路径映射 (/upload/*) */
	public MockHttpServletResponse fetch(String url) throws Exception {
		// Only the URL's path is used, and its first segment becomes the servlet path, so
		// /upload/a/b.png gets servlet path /upload to match a prefix-mapped DispatcherServlet. A
		// path without a second slash makes indexOf return -1 and substring throw.
		String path = URI.create(url).getPath();
		return perform(MockMvcRequestBuilders.get(path).servletPath(path.substring(0, path.indexOf('/', 1))));
	}

	/** 经入口 POST /{Name}/{method}.do, 消息为 key1, v1, key2, v2 ...; 返回应答正文 */
	public String post(String path, Object... kv) throws Exception {
		// An ordered JSONObject keeps the pairs in the given order in the body; each key must be a
		// String.
		JSONObject m = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return perform(MockMvcRequestBuilders.post(path).contentType(MediaType.APPLICATION_JSON).content(m.toJSONString()))
				.getContentAsString();
	}

	private MockHttpServletResponse perform(MockHttpServletRequestBuilder request) throws Exception {
		// A new MockMvc is built for every request, from the same web context.
		return MockMvcBuilders.webAppContextSetup((WebApplicationContext) ctx).build().perform(request).andReturn().getResponse();
	}

	/** 今日零点 (毫秒) 加 days 天 */
	public static long day0(int days) {
		// Negating days makes positive values future, so day0(1) is tomorrow's midnight.
		return Util.getBeforDayMin(-days);
	}

	public static long day0() {
		return day0(0);
	}

	/** 启动 stubs/ 中的替身 (python3), 等待端口就绪; JVM 退出时停止 */
	public static void stub(String script, int port, String... args) throws Exception {
		// If something already listens on the port, no new script is started, so several tests can
		// share one running process.
		if (portOpen(port)) {
			return;
		}
		String[] cmd = new String[args.length + 2];
		cmd[0] = "python3";
		cmd[1] = "stubs/" + script;
		System.arraycopy(args, 0, cmd, 2, args.length);
		// The script path is relative to the working directory and its output goes to the test
		// console. A shutdown hook destroys the process when the JVM exits.
		Process p = new ProcessBuilder(cmd).directory(new File(".")).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		// Waits at most about five seconds (50 tries of 100 ms) and returns even if the port never
		// opens, leaving the caller's own checks to fail.
		for (int i = 0; i < 50 && !portOpen(port); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean portOpen(int port) {
		// Any connection failure counts as closed, and a successful socket is closed straight
		// away.
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
