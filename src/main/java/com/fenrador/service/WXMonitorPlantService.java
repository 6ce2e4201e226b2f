package com.fenrador.service;

import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;

import java.text.ParseException;
import java.util.Map;

/**
 * getCurrentPowerWX returns a plain Map instead of a MessageBean. It and singlePlant take no
 * Session, so they declare only ServiceException. Every other method needs a Session and can fail
 * with SessionException or SessionTimeoutException. singleGenCurve also declares ParseException.
 */
public interface WXMonitorPlantService {

	/**
	 * 微信端--首页右侧数据
	 * @param msg
	 * @return
	 * @throws ServiceException
	 */
	Map<String, Object> getCurrentPowerWX(String msg) throws ServiceException;

    /**
     * 
     * description : 小程序，电站选择列表
     * 
     * @param msg
     * @return
     * @throws ServiceException
     */
    public MessageBean singlePlant(String msg) throws ServiceException;

    /**
     * 
     * description : 小程序，实时数据
     * 
     * @param msg
     * @param session
     * @return
     * @throws ServiceException
     * @throws SessionException
     * @throws SessionTimeoutException
     */
    public MessageBean singleDynamic(String msg, Session session) throws ServiceException, SessionException, SessionTimeoutException;

    /**
     * 
     * description : 单电站发电曲线
     * 
     * @param msg
     * @param session
     * @return
     * @throws ServiceException
     * @throws SessionException
     * @throws SessionTimeoutException
     * @throws ParseException 
     */
    public MessageBean singleGenCurve(String msg, Session session) throws ServiceException, SessionException, SessionTimeoutException, ParseException;

	/**
	 * 
	 * description : 设备列表 
	 * 
	 * @param body
	 * @param session
	 * @return
	 */
	public MessageBean device(String body,Session session) throws ServiceException, SessionException, SessionTimeoutException;

	/**
     * 
     * description : 获取小程序设备首页数据
     * 
     * @param msg
     * @param session
     * @return
     * @throws ServiceException
     * @throws SessionException
     * @throws SessionTimeoutException
     */
    public MessageBean deviceWX(String msg,Session session) throws ServiceException, SessionException, SessionTimeoutException ;
    
    /**
     * 获取设备详细信息
     */
    public MessageBean deviceDetail(String msg,Session session) throws ServiceException, SessionException, SessionTimeoutException ;
    
    
    
	/**
	 * It has no modifier but is public, like every interface method.
	 */
	MessageBean updateValueOfGuid(String msg,Session session) throws ServiceException, SessionException, SessionTimeoutException;



}
