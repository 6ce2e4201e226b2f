/*
 * Operations of the plant report area, reachable through StartController as
 * /PlantReport/{method}.do because the interface lives in com.fenrador.service. Most take the raw
 * JSON message as their String parameter together with the shared Session. Those without a Session
 * get only the message, and getAreaDistribution and getPlantListByArea get the parsed message as a
 * Map.
 */
package com.fenrador.service;

import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;

import java.util.List;
import java.util.Map;

public interface PlantReportService {

	MessageBean fuzzySearchPlant(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException;

	MessageBean fuzzySearchPlantByAreaId(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException;

	MessageBean runReportLine(String jsonData) throws ServiceException;

	MessageBean runReportTable(String jsonData) throws ServiceException;

	/**
	 * Through the dispatcher the Map receives the parsed message, as long as the implementation's
	 * parameter name is not itself a key of the message.
	 */
	MessageBean getAreaDistribution(Map<String, Object> map, Session session) throws ServiceException, SessionException, SessionTimeoutException;

	/**
	 * The only operation that returns a bare list of plant ids rather than a MessageBean; the
	 * dispatcher sends whatever comes back as the reply body.
	 */
	List<Integer> getPlantListByArea(Map<String, Object> map, Session session) throws ServiceException, SessionException, SessionTimeoutException;

	MessageBean saveUserSet(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException;

	MessageBean runReportsLine(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException;

	MessageBean runReportsTable(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException;

	MessageBean savePersonalSet(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException;

	MessageBean getDeviceForPlant(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException;

	MessageBean getYXGuidForInventers(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException;

	MessageBean getHistoryLine(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException;

	MessageBean getHistoryTime(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException;

	MessageBean reviewData(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException;

	MessageBean storageRunReportsTable(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException;

	MessageBean electricReportLine(String jsonData) throws ServiceException;

	MessageBean electricReportTable(String jsonData) throws ServiceException;

	MessageBean storageRunReportsLine(String jsonData, Session session) throws ServiceException, SessionException, SessionTimeoutException;
}
