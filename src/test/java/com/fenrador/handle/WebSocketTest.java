/*
 * Runs the whole web application in an embedded Jetty server on a free local port and checks the
 * WebSocket push path end to end. Clients connect with an sn query parameter, and connect waits
 * until a session with that sn appears in WebSocketPushHandler.users, the shared list that the
 * tests read under its lock and also modify. One test pushes to a single sn and to all sessions.
 * The other calls DeviceService and reads the command sent to the collector over the SockJS
 * websocket transport, whose frames carry a one-letter prefix.
 */
package com.fenrador.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrador.Fixture;
import com.fenrador.lang.ServiceException;
import com.fenrador.msg.session.Session;
import com.fenrador.service.DeviceService;
import com.fenrador.test.BaseJunit4Test;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;

/** 在 Jetty 中启动整个 web 应用, 采集器以 sn 连接 */
public class WebSocketTest {

	private static Server server;
	private static int port;
	private static WebApplicationContext ctx;

	@BeforeClass
	public static void start() throws Exception {
		// The instance is discarded; only its construction runs.
		new BaseJunit4Test();
		// Port 0 lets the system pick a free port, which is read back from the first connector
		// after start.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext app = new WebAppContext("src/main/webapp", "/");
		// The test's class loader is used, so the web app and the test share classes, including
		// the static users list the test reads.
		app.setClassLoader(WebSocketTest.class.getClassLoader());
		server.setHandler(app);
		// Installs the JSR-356 container on the app before start, which the client endpoints below
		// need.
		WebSocketServerContainerInitializer.configure(app, null);
		server.start();
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		// This is the Spring context of the running app, so beans fetched from it are the ones
		// serving requests.
		ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(app.getServletContext());
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void pushesReachTheCollectorsOfTheirSn() throws Exception {
		BlockingQueue<String> a = connect("A"), b = connect("B");
		// The SockJS info endpoint must answer 200, with websocket true, to a request carrying an
		// Origin header.
		HttpURLConnection info = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/sockjs/webSocketServer.do/info").openConnection();
		info.setRequestProperty("Origin", "http://example.test");
		assertEquals(200, info.getResponseCode());
		assertEquals(true, JSON.parseObject(new Scanner(info.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getBoolean("websocket"));
		WebSocketPushHandler handler = ctx.getBean(WebSocketPushHandler.class);
		handler.sendMessageToUser("A", new TextMessage("toA"));
		// A session whose send fails is put first in the list. The broadcast must throw
		// ServiceException with the generic error message, yet the polls below require the real
		// sessions to still receive it.
		WebSocketPushHandler.users.add(0, broken());
		try {
			handler.sendMessagesToUsers(new TextMessage("toAll"));
			fail();
		} catch (ServiceException e) {
			assertEquals("出现了未知错误,请稍后重试", e.getMessage());
		}
		// poll waits up to five seconds per message; on a, the single push arrives before the
		// broadcast.
		assertEquals("toA", a.poll(5, TimeUnit.SECONDS));
		assertEquals("toAll", a.poll(5, TimeUnit.SECONDS));
		assertEquals("toAll", b.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void updateDeviceBindsCollectorAndAsksItToReportInverters() throws Exception {
		Fixture fx = new Fixture(ctx);
		int org = fx.org(0, "采集器绑定组织");
		int plant = fx.plant(org, 1, "采集器绑定电站", 30, "kW", "120.1,30.2", null);
		String token = fx.login(fx.user(org, "0", "13900008801"), "1");
		// nanoTime keeps the sn unique across runs that share the database.
		String sn = "WSC" + System.nanoTime();
		// Both rows are inserted without plant or org and linked by parent_id; updateDevice must
		// fill both columns on each row.
		int coll = fx.insert("coll_device", "device_sn", sn, "device_type", 4);
		int inv = fx.insert("coll_device", "device_sn", sn + "-1", "device_type", 2, "parent_id", coll);
		// The SockJS raw path is server 000, a random session id, then the websocket transport;
		// the first frame "o" confirms the session opened.
		BlockingQueue<String> got = connect(sn, "/sockjs/webSocketServer.do/000/" + System.nanoTime() + "/websocket");
		assertEquals("o", got.poll(5, TimeUnit.SECONDS));
		DeviceService ds = ctx.getBean(DeviceService.class);
		Session session = ctx.getBean(Session.class);
		// json is left open after "no", so each call appends an sn, a closing quote and a brace.
		String json = "{\"tokenId\":\"" + token + "\",\"plantId\":" + plant + ",\"updateType\":\"2\",\"no\":\"";
		assertEquals("100", ds.updateDevice(json + sn + "\"}", session).getCode());
		for (int id : new int[] { coll, inv }) {
			assertEquals(plant + "," + org, fx.jdbc.queryForObject("select concat(plant_id,',',org_id) from coll_device where id=?", String.class, id));
		}
		// Frames after open are "a" followed by a JSON array of message strings; dropping the
		// prefix and taking element 0 gives the command object.
		JSONObject cmd = JSON.parseObject(JSON.parseArray(got.poll(5, TimeUnit.SECONDS).substring(1)).getString(0));
		assertEquals("updateDevice", cmd.getString("cmd"));
		assertEquals(sn, cmd.getString("sn"));
		ds.updateDeviceNew(json + sn + "\"}", session);
		cmd = JSON.parseObject(JSON.parseArray(got.poll(5, TimeUnit.SECONDS).substring(1)).getString(0));
		assertEquals("updateDeviceNew", cmd.getString("cmd"));
		assertEquals("2", cmd.getString("updateType"));
		try {
			// An sn with no matching row must be rejected with the collector-not-found message.
			ds.updateDevice(json + sn + "-none\"}", session);
			fail();
		} catch (ServiceException e) {
			assertEquals("采集器不存在", e.getMessage());
		}
	}

	private static BlockingQueue<String> connect(String sn) throws Exception {
		// The plain websocket endpoint has no SockJS framing, so messages arrive exactly as sent.
		return connect(sn, "/webSocketServer.do");
	}

	/** 以 sn 连接 (带浏览器的 Origin 头), 等服务端登记该会话; 返回收到的消息 */
	private static BlockingQueue<String> connect(String sn, String path) throws Exception {
		BlockingQueue<String> got = new LinkedBlockingQueue<>();
		// Each text message is queued in arrival order for the test to poll.
		ContainerProvider.getWebSocketContainer().connectToServer(new Endpoint() {
			@Override
			public void onOpen(javax.websocket.Session s, EndpointConfig c) {
				s.addMessageHandler(new MessageHandler.Whole<String>() {
					@Override
					public void onMessage(String m) {
						got.add(m);
					}
				});
			}
		}, ClientEndpointConfig.Builder.create().configurator(new ClientEndpointConfig.Configurator() {
			@Override
			public void beforeRequest(Map<String, List<String>> headers) {
				// Adds the same Origin header to the handshake that the info request sends.
				headers.put("Origin", Collections.singletonList("http://example.test"));
			}
		}).build(), URI.create("ws://127.0.0.1:" + port + path + "?sn=" + sn));
		// The server registers the session after the handshake, so the client waits up to about
		// five seconds for it before asserting.
		for (int i = 0; i < 50 && !registered(sn); i++) {
			Thread.sleep(100);
		}
		assertTrue(registered(sn));
		return got;
	}

	/** 发送时连接已断开的会话: 抛出 IOException, 同时如断开处理那样离开列表 */
	private static WebSocketSession broken() {
		// A JDK proxy over the interface. sendMessage removes this proxy from users and then
		// throws IOException, and equals is identity so the removal finds it. isOpen reports it
		// open, getAttributes returns an empty map so it carries no sn, and any other method
		// returns null.
		return (WebSocketSession) Proxy.newProxyInstance(WebSocketSession.class.getClassLoader(), new Class<?>[] { WebSocketSession.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "sendMessage":
				WebSocketPushHandler.users.remove(p);
				throw new IOException("连接已断开");
			case "equals":
				return p == a[0];
			case "isOpen":
				return true;
			case "getAttributes":
				return Collections.emptyMap();
			default:
				return null;
			}
		});
	}

	private static boolean registered(String sn) {
		// Holds the list's monitor while iterating; a session matches when its sn attribute equals
		// the given sn.
		synchronized (WebSocketPushHandler.users) {
			for (WebSocketSession s : WebSocketPushHandler.users) {
				if (sn.equals(s.getAttributes().get("sn"))) {
					return true;
				}
			}
		}
		return false;
	}
}
