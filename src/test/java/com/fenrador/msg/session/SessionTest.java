/*
 * Checks Session token lookup on a bare instance whose idle limit is set to 30 minutes by
 * reflection. An unknown token is refused, a token idle for 29 minutes is still served, and one
 * idle for 31 minutes times out once and is then gone.
 */
package com.fenrador.msg.session;

import static org.junit.Assert.*;

import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;

import java.util.Map;

import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

public class SessionTest {

	@Test
	public void unknownTokenAndIdleTimeoutAreRefused() throws Exception {
		Session s = new Session();
		ReflectionTestUtils.setField(s, "timeoutMinutes", 30L);
		try {
			s.getAttribute("no-such-token");
			fail();
		} catch (SessionException e) {
			assertEquals("用户未登录", e.getMessage());
		}
		User u = new User();
		s.setAttribute("t1", u);
		@SuppressWarnings("unchecked")
		Map<String, Long> last = (Map<String, Long>) ReflectionTestUtils.getField(s, "lastAccess");
		// lastAccess is rewritten directly to fake idle time instead of waiting.
		last.put("t1", System.currentTimeMillis() - 29 * 60000);
		assertSame(u, s.getAttribute("t1"));
		last.put("t1", System.currentTimeMillis() - 31 * 60000);
		try {
			s.getAttribute("t1");
			fail();
		} catch (SessionTimeoutException e) {
			assertEquals("登录已超时，请重新登录", e.getMessage());
		}
		// The timed-out token must have been removed, so the next lookup reports not logged in
		// instead of a timeout.
		try {
			s.getAttribute("t1");
			fail();
		} catch (SessionException e) {
			assertEquals("用户未登录", e.getMessage());
		}
	}
}
