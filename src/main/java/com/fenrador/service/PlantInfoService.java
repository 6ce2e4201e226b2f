/*
 * Declares plant management operations: listing, reading, inserting and updating plant records;
 * linking plants to users, owners and ascriptions; building plant trees by organization or by
 * area; handling plant photos; and reading weather and power price data. Most methods take a
 * message body string plus a Session, return a MessageBean and declare session and service
 * exceptions. Several lookups are overloaded, taking either a message body and Session or a User
 * directly, together with an integer access level.
 */
package com.fenrador.service;

import com.fenrador.bean.SysWeather;
import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;
import com.fenrador.msg.session.User;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface PlantInfoService {

	MessageBean listPlantInfo(String filter, Session session)
			throws ServiceException, SessionException, SessionTimeoutException;

	MessageBean getPlantInfo(String msgBody, Session session)
			throws SessionException, SessionTimeoutException, ServiceException;

	MessageBean updatePlantInfo(String msgBody, Session session)
			throws SessionException, SessionTimeoutException, ServiceException, ParseException;

	/**
	 * The only method here that declares IOException, and one of two that declare ParseException.
	 */
	MessageBean insertPlantInfo(String msgBody, Session session)
			throws SessionException, SessionTimeoutException, ServiceException, IOException, ParseException;

	MessageBean deletePlantUser(String msgBody, Session session)
			throws SessionException, SessionTimeoutException, ServiceException;

	MessageBean updatePlantUser(String msgBody, Session session)
			throws SessionException, SessionTimeoutException, ServiceException;

	MessageBean getSubsetOrg(String msgBody, Session session)
			throws SessionException, SessionTimeoutException, ServiceException;

	/**
	 * Photo uploads receive the HttpServletRequest instead of a message body string, as
	 * uploadPlantPhotos does too, while deletePlantPhoto takes both a message body and the
	 * request.
	 */
	MessageBean uploadPlantPhoto(HttpServletRequest req, Session session)
			throws SessionException, SessionTimeoutException, ServiceException;

	MessageBean uploadPlantPhotos(HttpServletRequest req, Session session)
			throws SessionException, SessionTimeoutException, ServiceException;

	MessageBean deletePlantPhoto(String msgBody, Session session, HttpServletRequest request)
			throws SessionException, SessionTimeoutException, ServiceException;

	/**
	 * Returns a list of Integer values rather than a MessageBean and declares no ServiceException;
	 * the caller supplies the int accessLevel, and the User-based overload further down takes the
	 * same kind of level.
	 */
	List<Integer> getPlantsForUser(String msgBody, Session session, int accessLevel)
			throws SessionException, SessionTimeoutException;

	MessageBean getPlantAscription(String msgBody, Session session)
			throws SessionException, SessionTimeoutException, ServiceException;

	MessageBean insertPlantAscription(String msgBody, Session session)
			throws SessionException, SessionTimeoutException, ServiceException;

	MessageBean getPlantTreeByOrg(String msgBody, Session session)
			throws SessionException, SessionTimeoutException, ServiceException;

	MessageBean getPlantTreeByArea(String msgBody, Session session)
			throws SessionException, SessionTimeoutException, ServiceException;
	
	List<Integer> getPlantsForUser(User user, int accessLevel) throws SessionException, SessionTimeoutException;

	MessageBean getPlantType(String msgBody) throws SessionException, SessionTimeoutException, ServiceException;
	
	MessageBean deleteWXPlantPhoto(String msgBody, Session session)
			throws SessionException, SessionTimeoutException, ServiceException;
	
	MessageBean wxplantInfo(String msgBody)
			throws SessionException, SessionTimeoutException, ServiceException;
	
	MessageBean insertPlantUser(String msgBody, Session session)
			throws SessionException, SessionTimeoutException, ServiceException;
	
	MessageBean wxupdatePlantInfo(String msgBody, Session session)
			throws SessionException, SessionTimeoutException, ServiceException;
	
	MessageBean wxinsertPlantInfo(String msgBody, Session session)
			throws SessionException, SessionTimeoutException, ServiceException;
	
	/**
	 * The weather methods take a plain int id and declare only ServiceException; this one returns
	 * a single SysWeather and the next returns a list of them.
	 */
	SysWeather getPlantTodayWeather(int id) throws ServiceException;
	
    List<SysWeather> getPlantThreeWeather(int id) throws ServiceException;
    
    MessageBean getPlantWeather(String msgBody, Session session) throws ServiceException;
    
    /**
     * Takes no arguments and declares no checked exceptions.
     */
    MessageBean  getDefaultPowerPrice();
    
    MessageBean getUserType(String msgBody, Session session) throws SessionException, SessionTimeoutException, ServiceException;

	MessageBean insertPlantOwner(String msgBody, Session session)
			throws SessionException, SessionTimeoutException, ServiceException;
	
	/**
	 * Returns its result as a map from string keys to integer lists, whereas the
	 * getPlantTypeForUser overloads below return a single String.
	 */
	Map<String,List<Integer>> getPlantsTypeForUser(String msgBody, Session session, int accessLevel)
			throws SessionException, SessionTimeoutException, ServiceException;
	
	String getPlantTypeForUser(String msgBody, Session session, int accessLevel)
			throws SessionException, SessionTimeoutException, ServiceException;
	
	/**
	 * This overload takes an explicit int plantType in addition to the User and access level.
	 */
	String getPlantTypeForUser(User user, int accessLevel, int plantType)
			throws SessionException, SessionTimeoutException, ServiceException;
	
	String getPlantTypeForUserWX(User user, int accessLevel)
			throws SessionException, SessionTimeoutException, ServiceException;
	
	MessageBean getCnPlantPrice(String msgBody, Session session)
			throws SessionException, SessionTimeoutException, ServiceException;
	
	MessageBean getPlantPriceDetail(String msgBody, Session session)
			throws SessionException, SessionTimeoutException, ServiceException;
	
}
