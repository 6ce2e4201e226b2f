/*
 * Logged-in users kept in memory by token, with each token's last access time in a second
 * concurrent map. getAttribute rejects null or unknown tokens, evicts stale ones, and otherwise
 * refreshes the time, so the timeout counts from last use rather than from login.
 */
package com.fenrador.msg.session;

import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 登录会话: 按 tokenId 保存登录用户, 空闲超过 SESSION_TIMEOUT 分钟即失效
 */
@Component
public class Session {

	@Value("${SESSION_TIMEOUT}")
	private long timeoutMinutes;

	private final Map<String, User> users = new ConcurrentHashMap<>();
	private final Map<String, Long> lastAccess = new ConcurrentHashMap<>();

	public User getAttribute(String tokenId) throws SessionException, SessionTimeoutException {
		User user = tokenId == null ? null : users.get(tokenId);
		if (user == null) {
			throw new SessionException("用户未登录");
		}
		long now = System.currentTimeMillis();
		// With SESSION_TIMEOUT 30 the limit is 1,800,000 ms. A token idle 30 min 1 s is removed;
		// one idle exactly 30 min still passes.
		if (now - lastAccess.get(tokenId) > timeoutMinutes * 60000) {
			users.remove(tokenId);
			lastAccess.remove(tokenId);
			throw new SessionTimeoutException("登录已超时，请重新登录");
		}
		lastAccess.put(tokenId, now);
		return user;
	}

	public void setAttribute(String tokenId, User user) {
		users.put(tokenId, user);
		lastAccess.put(tokenId, System.currentTimeMillis());
	}
}
