package com.fenrador.service;

import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;

/**
 * Alarm lookup, follow-up and history for WeChat and app clients. All three methods take the
 * message string and the caller's Session, and all declare the same service and session
 * exceptions.
 */
public interface WXAlarmService {
    
    /**
     * 
     * description : 微信端查询当前告警
     * 
     * @param msg
     * @param session
     * @return
     * @throws ServiceException
     * @throws SessionException
     * @throws SessionTimeoutException
     */
    public MessageBean getAlarm(String msg, Session session) throws ServiceException, SessionException, SessionTimeoutException;

    /**
     * 
     * description : 告警信息的跟进和处理
     * 
     * @param msg
     * @param session
     * @return
     * @throws ServiceException
     * @throws SessionException
     * @throws SessionTimeoutException
     */
    public MessageBean followEvent(String msg, Session session) throws ServiceException, SessionException, SessionTimeoutException;

    /**
     * 
     * description : app告警信息的处理历史
     * 
     * @param msg
     * @param session
     * @return
     * @throws ServiceException
     * @throws SessionException
     * @throws SessionTimeoutException
     */
	MessageBean detail(String msg, Session session) throws ServiceException, SessionException,
	        SessionTimeoutException;
}
