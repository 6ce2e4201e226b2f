/*
 * Exercises the HTTP entry points through MockMvc on the test context. A user created by Fixture
 * logs in with form parameters, and the returned tokenId must then be sent in the JSON body of
 * later service calls. Code "100" marks success and "101" a refusal, with the reason in msg.
 */
package com.fenrador.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrador.Fixture;
import com.fenrador.test.BaseJunit4Test;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

public class StartControllerTest extends BaseJunit4Test {

	@Autowired
	private WebApplicationContext wac;
	private MockMvc mvc;
	private Fixture fx;

	@Before
	public void setUp() {
		// Fixture uses the same context, so its rows and the controllers see the same database.
		mvc = MockMvcBuilders.webAppContextSetup(wac).build();
		fx = new Fixture(wac);
	}

	@Test
	public void loginThenCallAServiceWithTheToken() throws Exception {
		int org = fx.org(0, "登录测试组织");
		fx.user(org, "0", "13900000001");
		// Login takes form parameters, not JSON; the password matches the one Fixture.user derives
		// from the phone number.
		JSONObject login = call(post("/login.do").param("userTel", "13900000001").param("password", "pw13900000001"));
		assertEquals("100", login.getString("code"));
		String tokenId = login.getJSONObject("body").getString("tokenId");
		JSONObject types = call(post("/PlantInfo/getPlantType.do").contentType(MediaType.APPLICATION_JSON)
				.content("{\"tokenId\":\"" + tokenId + "\"}"));
		assertEquals("100", types.getString("code"));
		// body is expected as an array of arrays: the first list's first entry carries the plant
		// type name, and the second list has three items.
		assertEquals("光伏电站", types.getJSONArray("body").getJSONArray(0).getJSONObject(0).getString("name"));
		assertEquals(3, types.getJSONArray("body").getJSONArray(1).size());
	}

	@Test
	public void wrongPasswordAndMissingTokenAreRefused() throws Exception {
		fx.user(fx.org(0, "拒绝测试组织"), "0", "13900000002");
		JSONObject login = call(post("/login.do").param("userTel", "13900000002").param("password", "wrong"));
		assertEquals("101", login.getString("code"));
		assertNull(login.get("body"));
		// A service call whose body carries no tokenId is refused with the not-logged-in message.
		JSONObject r = call(post("/System/getSystemBasic.do").contentType(MediaType.APPLICATION_JSON).content("{}"));
		assertEquals(Arrays.asList("101", "用户未登录"), Arrays.asList(r.getString("code"), r.getString("msg")));
	}

	private JSONObject call(MockHttpServletRequestBuilder request) throws Exception {
		// Each response body is parsed as one JSON object.
		return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString());
	}
}
