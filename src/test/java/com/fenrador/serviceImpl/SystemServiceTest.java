/*
 * Calls SystemService directly with JSON-string parameters and a shared Session, covering
 * organisation settings, capacity summed over an organisation subtree, image fields inherited from
 * a parent organisation, single-image uploads and capped photo lists. The helper q builds the JSON
 * text and req builds a multipart request whose files each carry the bytes 1, 2, 3. The helper
 * body fails the test unless the code is "100", and file maps an image URL to its stored file
 * through the last path segment.
 */
package com.fenrador.serviceImpl;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;
import com.fenrador.Fixture;
import com.fenrador.lang.ConfigParam;
import com.fenrador.lang.ServiceException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;
import com.fenrador.service.SystemService;
import com.fenrador.test.BaseJunit4Test;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;

@SuppressWarnings("unchecked")
public class SystemServiceTest extends BaseJunit4Test {

	@Autowired
	private ApplicationContext ctx;
	@Autowired
	private SystemService sys;
	@Autowired
	private Session session;
	@Autowired
	private ConfigParam cp;
	private Fixture fx;

	@Before
	public void setUp() {
		fx = new Fixture(ctx);
	}

	@Test
	public void systemInfoStoresSettingsAndSumsSubtreeCapacity() throws Exception {
		// Tree p → c → g, plus an unrelated organisation other. The subtree of p holds 750 kW +
		// 1.25 MW + 0.002 GW = 0.75 + 1.25 + 2 = 4.0 MW. The 900 kW plant under other is not
		// counted.
		int p = fx.org(0, "容量组织"), c = fx.org(p, "容量子组织"), g = fx.org(c, "容量孙组织"), other = fx.org(0, "容量他组织");
		fx.plant(p, 1, "容量站1", 750, "kW", "120,30", null);
		fx.plant(c, 1, "容量站2", 1.25, "MW", "120,30", null);
		fx.plant(g, 1, "容量站3", 0.002, "GW", "120,30", null);
		fx.plant(other, 1, "容量站4", 900, "kW", "120,30", null);
		// p gets a sys_screen row and other gets none, which is why the last lookup in this test
		// fails with a ServiceException.
		fx.insert("sys_screen", "org_id", p, "plant_automatic_calculation", "0");
		String tk = fx.login(fx.user(p, "0", "13900100001"), "1");
		assertEquals("修改成功", sys.updateSystemInfo(q("tokenId", tk, "controlName", "控制", "controlNum", "3",
				"plantAutomaticCalculation", "1", "plantArtificialCapacity", "12.5", "unit", "MW"), session).getMsg());
		// The selected columns come back in query order: control name, control number, automatic
		// flag, manual capacity, unit.
		assertEquals(Arrays.asList("控制", "3", "1", 12.5, "MW"), Arrays.asList(fx.jdbc.queryForList("select o.control_name,"
				+ " o.control_num, s.plant_automatic_calculation, s.plant_artificial_capacity, s.capacity_unit from sys_org o"
				+ " join sys_screen s on s.org_id=o.id where o.id=?", p).get(0).values().toArray()));
		// This second update leaves out plantArtificialCapacity. The "0" lookup below still
		// returns the stored 12.5, so leaving the key out keeps the old value.
		assertEquals("修改成功", sys.updateSystemInfo(q("tokenId", tk, "controlName", "控制", "controlNum", "3",
				"plantAutomaticCalculation", "1", "unit", "MW"), session).getMsg());
		Map<String, Object> b = body(sys.getSystemInfo(q("tokenId", tk, "orgId", p), session));
		assertEquals("控制", b.get("controlName"));
		assertEquals("1", b.get("plantAutomaticCalculation"));
		assertEquals(4.0, (Double) b.get("plantArtificialCapacity"), 1e-9);
		assertEquals("MW", b.get("unit"));
		// Mode "0" returns the manual capacity as the string "12.50". Mode "1" returns the 4.0 MW
		// subtree sum.
		b = body(sys.getAutomaticCalculation(q("orgId", p, "automaticCalculation", "0"), session));
		assertEquals("12.50", b.get("totalCapacity"));
		b = body(sys.getAutomaticCalculation(q("orgId", p, "automaticCalculation", "1"), session));
		assertEquals(4.0, (Double) b.get("totalCapacity"), 1e-9);
		assertEquals("MW", b.get("unit"));
		try {
			sys.getAutomaticCalculation(q("orgId", other, "automaticCalculation", "1"), session);
			fail();
		} catch (ServiceException e) {
			assertEquals("贵公司大屏信息为空", e.getMessage());
		}
	}

	@Test
	public void systemBasicStoresNamesAndInheritsImagesFromParent() throws Exception {
		int p = fx.org(0, "基础父组织"), c = fx.org(p, "基础子组织");
		// The parent holds the system logo, organisation photo and propaganda photos, while the
		// child sets only its own screen logo.
		fx.jdbc.update("update sys_org set system_logo='p.png', org_photo='po.png', propaganda_photo='a.png;b.png' where id=?", p);
		fx.jdbc.update("update sys_org set screen_logo='c.png' where id=?", c);
		String tk = fx.login(fx.user(c, "0", "13900100002"), "1");
		assertEquals("设置成功！", sys.updateSystemBasic(q("tokenId", tk, "systemName", "子系统", "screenName", "子大屏",
				"orgDesc", "简介"), session).getBody());
		Map<String, Object> b = body(sys.getSystemBasic(q("tokenId", tk), session));
		// Each image comes with a flag that is true when the value was taken from the parent. The
		// screen logo is the child's own, so its flag is false.
		assertEquals(Arrays.asList("子系统", "子大屏", "简介", "p.png", true, "c.png", false, "po.png", true,
				Arrays.asList("a.png", "b.png"), true), Arrays.asList(b.get("systemName"), b.get("screenName"),
				b.get("orgDesc"), b.get("systemLogo"), b.get("systemLogoFather"), b.get("screenLogo"), b.get("screenLogoFather"),
				b.get("orgPhoto"), b.get("orgPhotoFather"), b.get("propagandaPhoto"), b.get("propagandaPhotoFather")));
		// An organisation id that matches no organisation gives code "101".
		assertEquals("101", sys.updateSystemBasic(q("tokenId", tk, "orgId", 99999999), session).getCode());
	}

	@Test
	public void logoAndPhotoUploadsKeepOneImageEach() throws Exception {
		int org = fx.org(0, "图片组织");
		// The domain is unique per run, and LoginLogo stores its image in the sys_config row for
		// that domain.
		String dom = "logo-" + org + ".example";
		fx.insert("sys_config", "domain_name", dom);
		String tk = fx.login(fx.user(org, "0", "13900100003"), "1");
		String[] kv = { "tokenId", tk, "orgId", "" + org, "domainName", dom };
		File other = file("/other" + org + ".png");
		// Each entry is method suffix : table : column : key column. It drives the same upload and
		// replace checks for all four image fields.
		for (String job : new String[] { "SystemLogo:sys_org:system_logo:id", "ScreenLogo:sys_org:screen_logo:id",
				"OrgPhoto:sys_org:org_photo:id", "LoginLogo:sys_config:login_logo:domain_name" }) {
			String[] j = job.split(":");
			// Looks up updateX(HttpServletRequest, Session) by name through reflection.
			Method m = SystemService.class.getMethod("update" + j[0], HttpServletRequest.class, Session.class);
			String sql = "select " + j[2] + " from " + j[1] + " where " + j[3] + "=?";
			Object key = j[1].equals("sys_org") ? org : dom;
			assertEquals("上传成功", ((MessageBean) m.invoke(sys, req(1, kv), session)).getMsg());
			String url = fx.jdbc.queryForObject(sql, String.class, key);
			// The stored URL starts with the configured request URL, and the file exists under the
			// photo directory.
			assertTrue(url.startsWith(cp.getSystemPhotoRequestUrl() + "/") && file(url).exists());
			// Fetching the stored URL returns exactly the bytes that were uploaded.
			assertArrayEquals(new byte[] { 1, 2, 3 }, fx.fetch(url).getContentAsByteArray());
			// A second upload without imgUrl is refused with "101", because the field already
			// holds an image.
			assertEquals("101", ((MessageBean) m.invoke(sys, req(1, kv), session)).getCode());
			// copyOf extends the array to 8 entries, with null in the two new places, which are
			// then filled with imgUrl.
			String[] kv2 = Arrays.copyOf(kv, 8);
			kv2[6] = "imgUrl";
			kv2[7] = cp.getSystemPhotoRequestUrl() + "/" + other.getName();
			// imgUrl names a file that exists but is not the stored image. The upload is refused,
			// that file is left on disk, and the stored URL does not change.
			other.createNewFile();
			assertEquals("101", ((MessageBean) m.invoke(sys, req(1, kv2), session)).getCode());
			assertTrue(other.exists() && url.equals(fx.jdbc.queryForObject(sql, String.class, key)));
			// Naming the current image replaces it. The URL changes, the new file exists and the
			// old file is deleted.
			kv2[7] = url;
			assertEquals("上传成功", ((MessageBean) m.invoke(sys, req(1, kv2), session)).getMsg());
			String url2 = fx.jdbc.queryForObject(sql, String.class, key);
			assertTrue(!url2.equals(url) && file(url2).exists() && !file(url).exists());
		}
	}

	@Test
	public void loginContentByDomainAndPhotoListsOfAtMostThree() throws Exception {
		int p = fx.org(0, "宣传父组织"), c = fx.org(p, "宣传子组织");
		String dom = "content-" + p + ".example";
		// Before anything is stored for the domain, the login photo list is empty.
		assertEquals(Collections.emptyList(), body(sys.getSystemContent(q("domainName", dom), session)).get("loginPhoto"));
		String tk = fx.login(fx.user(c, "0", "13900100004"), "1");
		// Two files are accepted. Two more would make four, so the second call is refused with
		// "101".
		assertEquals("上传成功", sys.updateLoginPhoto(req(2, "tokenId", tk, "domainName", dom, "systemName", "门户"), session).getMsg());
		assertEquals("101", sys.updateLoginPhoto(req(2, "tokenId", tk, "domainName", dom, "systemName", "门户"), session).getCode());
		Map<String, Object> b = body(sys.getSysInfo(q("path", dom), session));
		List<String> pics = (List<String>) b.get("scrollPic");
		assertEquals(2, pics.size());
		assertEquals("门户", b.get("logoTxt"));
		assertTrue(file(pics.get(0)).exists());
		// A request with no files but an imgUrl deletes that image, removes its file and leaves
		// only the other photo.
		assertEquals("图片删除成功", sys.updateLoginPhoto(req(0, "tokenId", tk, "domainName", dom, "systemName", "门户",
				"imgUrl", pics.get(0)), session).getMsg());
		assertFalse(file(pics.get(0)).exists());
		assertEquals(pics.subList(1, 2), body(sys.getSystemContent(q("domainName", dom), session)).get("loginPhoto"));
		// Several updates for the same domain still leave exactly one sys_config row.
		assertEquals(1, (int) fx.jdbc.queryForObject("select count(*) from sys_config where domain_name=?", Integer.class, dom));
		// Three propaganda photos are accepted, and one more is refused.
		assertEquals("上传成功", sys.updatePropagandaPhoto(req(3, "tokenId", tk, "orgId", "" + p), session).getMsg());
		assertEquals("101", sys.updatePropagandaPhoto(req(1, "tokenId", tk, "orgId", "" + p), session).getCode());
		String stored = fx.jdbc.queryForObject("select propaganda_photo from sys_org where id=?", String.class, p);
		List<String> photos = (List<String>) sys.getPropagandaPhoto(q("tokenId", tk), session).getBody();
		assertEquals(3, photos.size());
		// The column holds the URLs joined with ';', and getPropagandaPhoto returns them split, in
		// the same order.
		assertEquals(Arrays.asList(stored.split(";")), photos);
	}

	/**
	 * Takes alternating keys and values, so the argument count must be even. An odd count makes
	 * kv[i + 1] throw.
	 */
	private static String q(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o.toJSONString();
	}

	/**
	 * Fails the test unless the service answered with code "100".
	 */
	private static Map<String, Object> body(MessageBean m) {
		assertEquals("100", m.getCode());
		return (Map<String, Object>) m.getBody();
	}

	/**
	 * Every file uses the part name "file" and is named p0.png, p1.png, and so on.
	 */
	private static MockMultipartHttpServletRequest req(int files, String... kv) {
		MockMultipartHttpServletRequest r = new MockMultipartHttpServletRequest();
		for (int i = 0; i < files; i++) {
			r.addFile(new MockMultipartFile("file", "p" + i + ".png", "image/png", new byte[] { 1, 2, 3 }));
		}
		for (int i = 0; i < kv.length; i += 2) {
			r.addParameter(kv[i], kv[i + 1]);
		}
		return r;
	}

	/**
	 * Only the part after the last '/' is used, resolved against the configured photo directory.
	 */
	private File file(String url) {
		return new File(cp.getSystemPhotoUrl(), url.substring(url.lastIndexOf('/') + 1));
	}
}
