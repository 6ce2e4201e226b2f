package com.fenrador.service;

import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;

import java.io.IOException;
import java.text.ParseException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * getStaticInfo, getDynamic and getPVStaticInfo also receive the HttpServletRequest. getStaticInfo
 * and getPVStaticInfo additionally declare IOException. getUnit and getPVStaticInfo return plain
 * maps instead of a MessageBean.
 */
public interface WXmonitorService {

	/**
	 * 获取历史函数
	 * @param msg
	 * @return
	 * @throws SessionException
	 * @throws ServiceException
	 * @throws SessionTimeoutException
	 * @throws ParseException 
	 */
	public MessageBean genCurve(String msg,Session session) throws SessionException, ServiceException, SessionTimeoutException, ParseException;

	/**
     * 
     * description : 根据用户查询设备
     * 
     * @param body
     * @param session2
     * @return
     */
    public MessageBean  getStaticInfo(String body, Session session2, HttpServletRequest request) throws SessionException, ServiceException, SessionTimeoutException, IOException;

	/**
	 * 实时电站功率-H5
	 * @param msg
	 * @return
	 * @throws SessionTimeoutException
	 * @throws ServiceException
	 * @throws SessionException
	 */
    public MessageBean getDynamic(String msg,Session session, HttpServletRequest request) throws SessionException,
            ServiceException, SessionTimeoutException;

	/**
	 * 公司地图信息显示
	 * @param msg
	 * @return
	 * @throws SessionTimeoutException
	 * @throws ServiceException
	 * @throws SessionException
	 */
	public MessageBean getPlantMap(String msg,Session session) throws SessionException, ServiceException, SessionTimeoutException;

	/**
     * 
     * description : 地图首页，查询电站列表
     *               查询电站数量
     * @param msg
     * @return
     * @throws SessionTimeoutException
     * @throws ServiceException
     * @throws SessionException
     */
    public MessageBean getMapPlant(String msg, Session session) throws SessionException, ServiceException,
            SessionTimeoutException;

	public MessageBean powerCurve(String msg, Session session) throws SessionException, ServiceException, SessionTimeoutException;

	/**
	 * Same name, parameters and return type as UserService.getUserInfo. A class implementing both
	 * interfaces satisfies both with a single method.
	 */
	public MessageBean getUserInfo(String msg, Session session) throws SessionException, ServiceException, SessionTimeoutException;

	public MessageBean getList(String msg, Session session) throws SessionException, ServiceException, SessionTimeoutException;

	public MessageBean getWXPlantList(String msg, Session session) throws SessionException, ServiceException,
			SessionTimeoutException;

	public MessageBean searchPlantByKeyword(String msg, Session session) throws SessionException, ServiceException,
			SessionTimeoutException;

	/**
	 * This is the only method here that takes no Session and declares no checked exceptions.
	 * inValue is a boxed Double, so a null can be passed in.
	 */
	public Map<String, Object> getUnit(Double inValue,int yunsuan,int precision, String plantType,String str);
    
    /**
     * 
     * description : pv小程序下的功率列表
     * 
     * @param body
     * @param session2
     * @return
     */
    public Map<String, Object> getPVStaticInfo(String body, Session session2,HttpServletRequest request) throws SessionException, ServiceException,
            SessionTimeoutException, IOException;
}
