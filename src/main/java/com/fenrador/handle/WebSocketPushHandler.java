/*
 * Tracks open WebSocket sessions in a shared static list and pushes text messages to them. A
 * session joins the list when its connection opens and leaves when it closes; inbound messages are
 * only logged. sendMessagesToUsers broadcasts to every open session, while sendMessageToUser
 * targets sessions whose sn attribute, set during the handshake, equals the given id.
 */
package com.fenrador.handle;

import com.fenrador.lang.ServiceException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.WebSocketMessage;
import org.springframework.web.socket.WebSocketSession;

@Service
public class WebSocketPushHandler implements WebSocketHandler {

	private Logger logger = Logger.getLogger(WebSocketPushHandler.class);
	
	//每个用户保存一个session对象
	public static final List<WebSocketSession> users = Collections.synchronizedList(new ArrayList<WebSocketSession>());

	@Override
	public void afterConnectionEstablished(WebSocketSession webSocketSession) throws Exception {
		logger.info(webSocketSession.getAttributes().get("sn")+"webSocket 成功进入了系统。。。");
		users.add(webSocketSession);
	}

	@Override
	public void handleMessage(WebSocketSession webSocketSession, WebSocketMessage<?> webSocketMessage) throws Exception {
		logger.info("websocket recive "+webSocketSession.getAttributes().get("sn")+": " + webSocketMessage);
	}

	@Override
	public void handleTransportError(WebSocketSession webSocketSession, Throwable throwable) throws Exception {

	}

	@Override
	public void afterConnectionClosed(WebSocketSession webSocketSession, CloseStatus closeStatus) throws Exception {
		if (webSocketSession.isOpen()){
			webSocketSession.close();
		}
		users.remove(webSocketSession);
		logger.info(webSocketSession.getAttributes().get("sn")+" webSocket 安全退出了系统");
	}

	@Override
	public boolean supportsPartialMessages() {
		return false;
	}
	
	/**
	 * 分发系统消息
	 * @param message
	 * @throws ServiceException 
	 */
	public void sendMessagesToUsers(TextMessage message) throws ServiceException {
		boolean failed = false;
		// The copy is a snapshot, so joins or leaves during the loop cannot disturb iteration. A
		// failed send only sets the flag and the remaining sessions still get the message, then a
		// single ServiceException is thrown.
		for (WebSocketSession user : new ArrayList<WebSocketSession>(users)) {
			try {
				if (user.isOpen()) {   
                    user.sendMessage(message);   					
				}
        	} catch (IOException e) {
        		failed = true;
			}
		}
		if (failed) {
			throw new ServiceException("出现了未知错误,请稍后重试");
		}
	}

	/**
	 * 单独发送消息
	 * @param userId          /设备标识
	 * @param message
	 */
	public void sendMessageToUser(String userId, TextMessage message) {
    	List<WebSocketSession> sessions = new ArrayList<WebSocketSession>(users);
    	for (int i = 0; i < sessions.size(); i++) {
    		WebSocketSession user = sessions.get(i);
    		// String.valueOf turns a missing sn into the text "null", so such sessions match only
    		// a userId of "null"; send failures in this method are dropped.
    		String sn = String.valueOf(user.getAttributes().get("sn"));
    		if (sn.equals(userId)) {
    			try {
    				if (user.isOpen()) {
    					user.sendMessage(message);
					}
    			} catch (IOException e) {
				}
    		}
    	}
	}
}
