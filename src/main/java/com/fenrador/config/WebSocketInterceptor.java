/*
 * For servlet-based requests, copies the request's sn query parameter and the connect time in
 * milliseconds into the attributes map that becomes the WebSocket session's attributes, which the
 * push handler reads for logging and per-device sending.
 */
package com.fenrador.config;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.server.HandshakeInterceptor;

/**
 * 说明：握手拦截器，记录设备sn和连接时间
 */
public class WebSocketInterceptor implements HandshakeInterceptor {
	
	private Logger logger = Logger.getLogger(WebSocketInterceptor.class);
	
	
	/**
	 * socket 建立
	 */
	@Override
	public boolean beforeHandshake(ServerHttpRequest serverHttpRequest, ServerHttpResponse serverHttpResponse, WebSocketHandler webSocketHandler, Map<String, Object> map) throws Exception {
		// Non-servlet requests get no attributes, so sn reads as null in the handler.
		if (serverHttpRequest instanceof ServletServerHttpRequest) {
			ServletServerHttpRequest servletRequest = (ServletServerHttpRequest) serverHttpRequest;
			HttpServletRequest request = servletRequest.getServletRequest();
			String sn = request.getParameter("sn");
			map.put("sn", sn);
			map.put("connTime", System.currentTimeMillis());
		}
		// Always true, so no handshake is refused here, even one without sn.
		return  true;
	}
	@Override
	public void afterHandshake(ServerHttpRequest serverHttpRequest, ServerHttpResponse serverHttpResponse, WebSocketHandler webSocketHandler, Exception e) {

	}
}
