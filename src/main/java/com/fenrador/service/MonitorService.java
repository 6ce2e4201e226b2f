/*
 * Declares monitoring queries that mostly take a message body string and return a MessageBean;
 * most also take a Session and declare session and service failures, and some also declare
 * ParseException. Two methods return plain values instead: a map keyed by string for a list of
 * ids, and a string for one device id.
 */
package com.fenrador.service;

import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface MonitorService {

	MessageBean getBasicInfo(String msgBody, Session session)
			throws SessionException, ServiceException, SessionTimeoutException;

	MessageBean getPriceBarByTime(String msgBody, Session session)
			throws SessionException, ServiceException, SessionTimeoutException, ParseException;

	MessageBean getCurveSearchDate(String msgBody, Session session)
			throws SessionException, ServiceException, SessionTimeoutException;

	MessageBean getProSearchDate(String msgBody, Session session)
			throws SessionException, ServiceException, SessionTimeoutException;

	/**
	 * Takes no Session yet still declares SessionException and SessionTimeoutException, as
	 * getSinglePower, getProSearchWX and getProSearch2 also do.
	 */
	MessageBean getProSearch(String msgBody)
			throws SessionException, ServiceException, SessionTimeoutException, ParseException;

	MessageBean getSinglePower(String msgBody)
			throws SessionException, ServiceException, SessionTimeoutException;

	MessageBean getPlantStatus(String msgBody, Session session)
			throws SessionException, ServiceException, SessionTimeoutException;

	MessageBean getTodayInfo(String msgBody, Session session)
			throws SessionException, ServiceException, SessionTimeoutException;

	/**
	 * The only method here that receives the raw HttpServletRequest, in addition to the message
	 * body and session.
	 */
	MessageBean getSingelDevicess(String msgBody, Session session, HttpServletRequest req)
			throws SessionException, ServiceException, SessionTimeoutException;

	MessageBean getProSearchWX(String msgBody)
			throws SessionException, ServiceException, SessionTimeoutException, ParseException;

	MessageBean getPriceBarByTimeWx(String msgBody, Session session)
			throws SessionException, ServiceException, SessionTimeoutException, ParseException;

	/**
	 * Unlike the MessageBean methods, it declares no checked exceptions; it maps string keys to
	 * Double values for the given list of ids.
	 */
	Map<String, Double> getPowerPriceTotal(List<String> listids);

	String getNowdayIncomeOfDevice(String dvid);

	MessageBean getProSearch2(String msgBody)
			throws SessionException, ServiceException, SessionTimeoutException, ParseException;

	MessageBean getTodayChargeEle(String msgBody, Session session)
			throws SessionException, ServiceException, SessionTimeoutException;

	MessageBean getTotalPhotovoltaic(String msgBody, Session session)
			throws SessionException, ServiceException, SessionTimeoutException;

	MessageBean getElectricityProfit(String msgBody, Session session)
			throws SessionException, ServiceException, SessionTimeoutException, ParseException;

}
