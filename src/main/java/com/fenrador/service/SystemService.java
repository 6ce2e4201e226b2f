package com.fenrador.service;

import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;

import javax.servlet.http.HttpServletRequest;

/**
 * 系统设置Service
 */
public interface SystemService {
    /**
     * 查询系统信息
     * 
     * @param msg
     * @param session
     * @return
     */
    public MessageBean getSystemInfo(String msg, Session session) throws SessionException, SessionTimeoutException,
            ServiceException;

    /**
     * 修改系统信息
     * 
     * @param msg
     * @param session
     * @return
     */
    public MessageBean updateSystemInfo(String msg, Session session) throws SessionException, SessionTimeoutException,
            ServiceException;

    /**
     * 查询系统基础信息
     * 
     * @param msg
     * @param session
     * @return
     */
    public MessageBean getSystemBasic(String msg, Session session) throws SessionException, SessionTimeoutException,
            ServiceException;

    /**
     * 修改系统基础信息
     * 
     * @param msg
     * @param session
     * @return
     */
    public MessageBean updateSystemBasic(String msg, Session session) throws SessionException, SessionTimeoutException,
            ServiceException;

    /**
     * 修改系统logo
     * 
     * @param request
     * @param session
     * @return
     */
    public MessageBean updateSystemLogo(HttpServletRequest request, Session session) throws SessionException,
            SessionTimeoutException, ServiceException;

    
    /**
     * 修改大屏logo
     * 
     * @param request
     * @param session
     * @return
     */
    public MessageBean updateScreenLogo(HttpServletRequest request, Session session) throws SessionException,
            SessionTimeoutException, ServiceException;
    
    
    /**
     * 修改登陆页背景
     * 
     * @param request
     * @param session
     * @return
     */
    public MessageBean updateLoginPhoto(HttpServletRequest request, Session session) throws SessionException,
            SessionTimeoutException, ServiceException;
    
    /**
     * 修改登陆页logo
     * 
     * @param request
     * @param session
     * @return
     */
    public MessageBean updateLoginLogo(HttpServletRequest request, Session session) throws SessionException,
            SessionTimeoutException, ServiceException;
    
    /**
     * 修改二维码
     * 
     * @param request
     * @param session
     * @return
     */
    public MessageBean updateQrCode(HttpServletRequest request, Session session) throws SessionException,
            SessionTimeoutException, ServiceException;
    
    
    /**
     * 查询系统推送内容
     * 
     * @param msg
     * @param session
     * @return
     */
    public MessageBean getSystemContent(String msg, Session session) throws SessionException, SessionTimeoutException,
            ServiceException;

    /**
     * 获取系统配置
     * 
     * @param msg
     * @param session
     * @return
     */
    public MessageBean getAutomaticCalculation(String msg, Session session) throws SessionException,
            SessionTimeoutException, ServiceException;

    /**
     * 
     * description : APP获取系统信息
     * 
     * @param param
     * @param session
     * @return
     * @throws SessionException
     * @throws SessionTimeoutException
     * @throws ServiceException
     */
    public MessageBean getSysInfo(String param, Session session) throws SessionException, SessionTimeoutException,
            ServiceException;
    
    /**
     * 
     * description : APP修改宣传页面背景图片
     * 
     * @param request
     * @param session
     * @return
     * @throws SessionException
     * @throws SessionTimeoutException
     * @throws ServiceException
     */
    public MessageBean updatePropagandaPhoto(HttpServletRequest request, Session session) throws SessionException,
            SessionTimeoutException, ServiceException;
    
    /**
     * 
     * description : APP获取宣传页面背景图片
     * 
     * @param param
     * @param session
     * @return
     * @throws SessionException
     * @throws SessionTimeoutException
     * @throws ServiceException
     */
    public MessageBean getPropagandaPhoto(String param, Session session) throws SessionException,
            SessionTimeoutException, ServiceException;
    
    /**
     * 
     * description : 门户LOGO修改
     * 
     * @param request
     * @param session
     * @return
     * @throws SessionException
     * @throws SessionTimeoutException
     * @throws ServiceException
     */
    public MessageBean updateOrgPhoto(HttpServletRequest request, Session session) throws SessionException,
            SessionTimeoutException, ServiceException;
    
    
}
