/*
 * Operations behind the large screen, reachable as /Screen/{method}.do. The first three take the
 * raw message and the shared Session, and getPlantDistribution also receives the HTTP request.
 */
package com.fenrador.service;

import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface ScreenService {

	MessageBean getOrgIntroduction(String msgBody, Session session) throws SessionException, ServiceException, SessionTimeoutException;

	MessageBean getContribution(String msgBody, Session session) throws SessionException, ServiceException, SessionTimeoutException;

	MessageBean getPlantDistribution(String msgBody, Session session, HttpServletRequest request) throws SessionException, ServiceException, SessionTimeoutException;

	/**
	 * Takes plant ids directly and no session; through the dispatcher the list is converted from
	 * the message value under the implementation's parameter name.
	 */
	Map<String, Double> getPowerTotal(List<Integer> plantIds) throws SessionException, ServiceException, SessionTimeoutException;
}
