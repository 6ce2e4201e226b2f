package com.fenrador.service;

import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;

import java.util.Map;

public interface AlarmService {

    /**
     * 告警列表
     * @param condition
     * @param session
     * @return
     * @throws ServiceException
     * @throws SessionException
     * @throws SessionTimeoutException
     */
    MessageBean alarmList(String condition, Session session) throws ServiceException, SessionException, SessionTimeoutException;

    /**
     * 告警关注
     * @param condition
     * @param session
     * @return
     * @throws ServiceException
     * @throws SessionException
     * @throws SessionTimeoutException
     */
    MessageBean alarmAttention(String condition, Session session) throws ServiceException, SessionException, SessionTimeoutException;
    /**
     * 删除所有告警关注关系
     */
     MessageBean delAllAlarmAttention (String condition, Session session) throws ServiceException,SessionException, SessionTimeoutException;

    /**
     * 头告警列表
     * @param condition
     * @param session
     * @return
     * @throws ServiceException
     * @throws SessionException
     * @throws SessionTimeoutException
     */
    MessageBean alarmLine(String condition, Session session) throws ServiceException, SessionException, SessionTimeoutException;

    /**
     * 获取节光设置
     * @param condition
     * @param session
     * @return
     * @throws ServiceException
     * @throws SessionException
     * @throws SessionTimeoutException
     */
    MessageBean getalarmLight(String condition, Session session) throws ServiceException, SessionException, SessionTimeoutException;

    /**
     * 设置节光节能时间
     * @param condition
     * @param session
     * @return
     * @throws ServiceException
     * @throws SessionException
     * @throws SessionTimeoutException
     */
    MessageBean setalarmLight(String condition, Session session) throws ServiceException, SessionException, SessionTimeoutException;

    /**
     * 获取告警预警配置
     * @param condition
     * @param session
     * @return
     * @throws ServiceException
     * @throws SessionException
     * @throws SessionTimeoutException
     */
    MessageBean getAlertorOrder(String condition, Session session) throws ServiceException, SessionException, SessionTimeoutException;

    /**
     * 告警确认
     * @param condition
     * @param session
     * @return
     * @throws ServiceException
     * @throws SessionException
     * @throws SessionTimeoutException
     */
    MessageBean getConfirmAlarm(String condition, Session session) throws ServiceException, SessionException, SessionTimeoutException;

    /**
     * 告警明细
     * @param condition
     * @param session
     * @return
     * @throws ServiceException
     * @throws SessionException
     * @throws SessionTimeoutException
     */
    MessageBean getAlarmData(String condition, Session session) throws ServiceException, SessionException, SessionTimeoutException;

    /**
     * 获取最新的告警列表
     * @param params
     * @return
     */
    MessageBean recentAlarmList(Map<String, Object> params);

    MessageBean recentAlarmListByLevel(Map<String,Object> params);

    MessageBean getPlantInfo();
}
