package com.fenrador.service;

import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.lang.SmsException;
import com.fenrador.lang.WeiXinExption;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;
import com.fenrador.msg.session.User;

import java.io.IOException;
import java.text.ParseException;

import javax.servlet.http.HttpServletRequest;

/**
 * Most methods take the request body as a String plus the caller's Session and answer with a
 * MessageBean. Those that take a Session declare SessionException and SessionTimeoutException.
 * getUserByLoginId, getUserByTel, getValidCode, wxgetUserByTel, checkLinkCode, checkRegisterUser
 * and getSimilar take no Session at all, so they cannot depend on a logged-in user. getUser is the
 * only method that returns a User instead of a MessageBean. insertUserInfo, quicklyRegister and
 * checkRegisterUser declare plain Exception, so any checked exception can come out of them. A
 * caller has to catch Exception, not just the service and session exceptions used elsewhere.
 */
public interface UserService {

    /**
     * This is the only method that receives a MessageBean alongside the message string. It takes
     * no Session and declares only ServiceException, so callers handle no session failures here.
     */
    MessageBean getSimilar(String msg, MessageBean mb) throws ServiceException;
    
    /**
     * plantNo is a primitive long, so a plant number must always be passed and cannot be null. The
     * raw HttpServletRequest is passed too, and the declared Exception covers any checked failure.
     * quicklyRegister has the same parameter list and the same throws clause.
     */
    MessageBean insertUserInfo(String msg, Session session,long plantNo, HttpServletRequest request)throws Exception;
    
    /**
     * 
     * description : 根据登录名查询用户
     * 
     * @param msg
     * @return
     * @throws SessionException
     * @throws ServiceException
     * @throws ServiceException
     */
    public MessageBean getUserByLoginId(String msg) throws SessionException, ServiceException, ServiceException;
    
    /**
     * 
     * description : 根据电话查询用户
     * 
     * @param msg
     * @return
     * @throws SessionException
     * @throws ServiceException
     * @throws ServiceException
     */
    public MessageBean getUserByTel(String msg) throws SessionException, ServiceException, ServiceException;
    
    /**
     * 
     * description : 查询用户信息
     * 
     * @param msg
     * @param session
     * @return
     * @throws SessionTimeoutException
     * @throws SessionException
     */
    public MessageBean listUserInfo(String msg, Session session) throws SessionException, SessionTimeoutException,
            ServiceException;

    
    /**
     * 
     * description : 修改用户状态
     * 
     * @param msg
     * @param session
     * @return
     * @throws SessionException 
     * @throws ServiceException 
     * @throws SessionTimeoutException 
     */
    public MessageBean updateUserStatus(String msg, Session session) throws SessionException, SessionTimeoutException, ServiceException;

    /**
     * 修改用户有效状态
     * 
     * @param msg
     * @param session
     * @return
     * @throws SessionTimeoutException 
     * @throws ServiceException 
     * @throws SessionException 
     */
    public MessageBean updateUserValid(String msg, Session session) throws SessionException, SessionTimeoutException, ServiceException;
    
    /**
     * 
     * description : 查询角色信息
     * 
     * @param msg
     * @param session
     * @return
     * @throws SessionTimeoutException
     * @throws SessionException
     * @throws ServiceException
     */
    public MessageBean getRoleByOrgId(String msg, Session session) throws SessionException, SessionTimeoutException,
            ServiceException;

    /**
     * 
     * description :查询所有角色信息
     * 
     * @param msg
     * @param session
     * @return
     * @throws SessionException
     * @throws SessionTimeoutException
     * @throws ServiceException
     */
    public MessageBean getRoleAll(String msg, Session session) throws SessionException, SessionTimeoutException,
            ServiceException;

    /**
     * 
     * description : 根据员工信息查询角色
     * 
     * @param msg
     * @param session
     * @return
     * @throws SessionException
     * @throws SessionTimeoutException
     * @throws ServiceException
     */
    public MessageBean getUserInfoById(String msg, Session session) throws SessionException, SessionTimeoutException,
            ServiceException;

    /**
     * 
     * description : 增加/修改 用户信息及用户角色中间表信息
     * 
     * @param msg
     * @param session
     * @return
     * @throws SessionException
     * @throws SessionTimeoutException
     * @throws ServiceException
     */
    public MessageBean updateUserAndRole(String msg, Session session) throws SessionException, SessionTimeoutException,
            ServiceException;

    /**
     * 
     * description : 根据登录用户信息查询信息
     * 
     * @param msg
     * @param session
     * @return
     * @throws SessionException
     * @throws SessionTimeoutException
     * @throws ServiceException
     */
    public MessageBean getUserInfo(String msg, Session session) throws SessionException, SessionTimeoutException,
            ServiceException;

    /**
     * 
     * description : 根据登录用户信息修改个人信息
     * 
     * @param msg
     * @param session
     * @return
     * @throws SessionException
     * @throws SessionTimeoutException
     * @throws ServiceException
     */
    public MessageBean updateUserInfo(String msg, Session session) throws SessionException, SessionTimeoutException,
            ServiceException;

    /**
     * 
     * description : 修改页面查询非自己以外的用户信息
     * 
     * @param msg
     * @param session
     * @return
     * @throws ServiceException
     * @throws SessionException
     * @throws SessionTimeoutException
     */
    public MessageBean getUserNotMyself(String msg, Session session) throws ServiceException, SessionException,
            SessionTimeoutException;

    /**
     * 
     * description : 查询登录名
     * 
     * @param msg
     * @param session
     * @return
     * @throws ServiceException
     * @throws SessionException
     * @throws SessionTimeoutException
     */
    public MessageBean getUnique(String msg, Session session) throws ServiceException, SessionException,
            SessionTimeoutException;

    /**
     * 
     * description : 配置电站开始是否需要授权信息插入用户表
     * 
     * @param msg
     * @param session
     * @return
     * @throws ServiceException
     * @throws SessionException
     * @throws SessionTimeoutException
     */
    public MessageBean insertPlantUser(String msg, Session session) throws ServiceException, SessionException,
            SessionTimeoutException;

    /**
     * 
     * description : 用户角色查询 手机
     * 
     * @param msg
     * @param session
     * @return
     * @throws ServiceException
     * @throws SessionException
     * @throws SessionTimeoutException
     */
    public MessageBean queryUserRolSrc(String msg, Session session) throws ServiceException, SessionException,
            SessionTimeoutException;

    /**
     * 
     * description : 修改用户头像
     * 
     * @param request
     * @param session
     * @return
     * @throws SessionException
     * @throws SessionTimeoutException
     * @throws ServiceException
     */
    public MessageBean updateUserIcon(HttpServletRequest request, Session session) throws SessionException,
            SessionTimeoutException, ServiceException;

    /**
     * 
     * description : 添加企业注册用户
     * 
     * @param msg
     * @param session
     * @return
     * @throws SessionException
     * @throws SessionTimeoutException
     * @throws ServiceException
     */
    public MessageBean insertNewUser(String msg, Session session) throws SessionException, SessionTimeoutException,
            ServiceException;

    /**
     * 
     * description : 上传用户头像
     * 
     * @param request
     * @param session
     * @return
     * @throws SessionException
     * @throws SessionTimeoutException
     * @throws ServiceException
     */
    public MessageBean uploadUserIcon(HttpServletRequest request, Session session) throws SessionException,
            SessionTimeoutException, ServiceException;

    /**
     * 
     * description : 查询用户信息
     * 
     * @param msg
     * @param session
     * @return
     * @throws SessionException
     * @throws SessionTimeoutException
     * @throws ServiceException
     */
    public MessageBean selectUserInfo(String msg, Session session) throws SessionException, SessionTimeoutException,
            ServiceException;

    /**
     * 
     * description : 根据用户ID修改密码
     * 
     * @param msg
     * @param session
     * @return
     * @throws SessionException
     * @throws SessionTimeoutException
     * @throws ServiceException
     */
    public MessageBean updateUserById(String msg, Session session) throws SessionException, SessionTimeoutException,
            ServiceException;

    /**
     * 
     * description : 用户密码修改
     * 
     * @param msg
     * @param session
     * @return
     * @throws SessionException
     * @throws SessionTimeoutException
     * @throws ServiceException
     */
    public MessageBean updateUserPwd(String msg, Session session) throws SessionException, SessionTimeoutException,
            ServiceException;

    /**
     * 
     * description : app重置密码
     * 
     * @param msg
     * @param session
     * @return
     * @throws SessionException
     * @throws SessionTimeoutException
     * @throws ServiceException
     */
    public MessageBean updateDirectPwd(String msg, Session session) throws SessionException, SessionTimeoutException,
            ServiceException;

    /**
     * 
     * description : 保存formID
     * 
     * @param param
     * @param session
     * @return
     * @throws SessionException
     * @throws SessionTimeoutException
     * @throws ServiceException
     */
    public MessageBean insertUserFormId(String param, Session session) throws SessionException,
            SessionTimeoutException, ServiceException;

    /**
     * 
     * description : 电站个体类型为pv微信推送
     * 
     * @param param
     * @param session
     * @return
     * @throws SessionException
     * @throws SessionTimeoutException
     * @throws ServiceException
     * @throws ParseException 
     */
    public MessageBean getPushInfo(String param, Session session) throws SessionException,
            SessionTimeoutException, ServiceException, ParseException;
    
    /**
     * 
     * description : 获取验证码
     * 
     * @param tel
     * @return
     * @throws SessionException
     * @throws ServiceException
     * @throws SmsException
     * @throws IOException 
     */
    public MessageBean getValidCode( String tel)
            throws SessionException, ServiceException, SmsException, IOException;

    /**
     * 
     * description : 修改用户电话号码
     * 
     * @param param
     * @param session
     * @return
     * @throws SessionException
     * @throws SessionTimeoutException
     * @throws ServiceException
     */
    public MessageBean updateUserTel(String param, Session session) throws SessionException, SessionTimeoutException,
            ServiceException;

    /**
     * 
     * description : 修改用户名称
     * 
     * @param param
     * @param session
     * @return
     * @throws SessionException
     * @throws SessionTimeoutException
     * @throws ServiceException
     */
    public MessageBean updateUserName(String param, Session session) throws SessionException, SessionTimeoutException,
            ServiceException;
    
    /**
     * 
     * description : 修改电站电站归属（用户数据库中e_plant字段）
     * 
     * @param param
     * @param session
     * @return
     * @throws ServiceException
     * @throws SessionException
     * @throws SessionTimeoutException
     */
    public MessageBean updateOwner(String param,Session session) throws ServiceException, SessionException, SessionTimeoutException;
    
    /**
     * Shares its parameter list and its three declared exceptions with updateOwner and
     * deleteOwner.
     */
    public MessageBean savePlantOwner(String param,Session session) throws ServiceException, SessionException, SessionTimeoutException;
    
    /**
     * 
     * description : 解除电站归属
     * 
     * @param param
     * @param session
     * @return
     * @throws ServiceException
     * @throws SessionException
     * @throws SessionTimeoutException
     */
    public MessageBean deleteOwner(String param,Session session) throws ServiceException, SessionException, SessionTimeoutException;

    /**
     * 
     * description : wx通过Tel查询用户（车轮场景推送页面）
     * 
     * @param msg
     * @return
     * @throws ServiceException
     * @throws SessionException
     * @throws SessionTimeoutException
     */
    public MessageBean wxgetUserByTel(String msg) throws ServiceException, SessionException, SessionTimeoutException;

    /**
     * 
     * description : 保存微媒体楼宇分享链接点击信息
     * 
     * @param param
     * @param session
     * @param plantNo
     * @return
     * @throws ServiceException
     * @throws SessionException
     * @throws SessionTimeoutException
     */
    MessageBean saveSharedLink(String param, Session session, long plantNo) throws ServiceException, SessionException, SessionTimeoutException;

    /**
    *
    * description : 快速注册用户
    *
    * @param param
    * @param session
    * @param plantNo
    * @param request
    * @throws Exception
    */
   public MessageBean quicklyRegister(String param, Session session,long plantNo, HttpServletRequest request) throws Exception;
    /**
     * 获取微媒体楼宇二维码信息
     * 
     * @param param
     * @param session
     * @return
     * @throws ServiceException
     * @throws SessionException
     * @throws SessionTimeoutException
     * @throws ParseException 
     */
	MessageBean getInfoForLink(String param, Session session) throws ServiceException, SessionException, SessionTimeoutException, ParseException;

	/**
	 * 
	 * description : 校验用户的最新注册信息
	 * 
	 * @param code
	 * @return
	 * @throws ServiceException
	 * @throws IOException
	 * @throws WeiXinExption 
	 */
	MessageBean checkLinkCode(String code) throws ServiceException, IOException, WeiXinExption;

	/**
	 * 
	 * description : 校验者注册用户的合法性
	 * 
	 * @param params
	 * @return
	 * @throws Exception
	 */
	MessageBean checkRegisterUser(String params) throws Exception;

	/**
	 * 
	 * description : 根据卖家电站ID获取买家用户信息
	 * 
	 * @param params
	 * @param session
	 * @return
	 * @throws SessionTimeoutException
	 * @throws SessionException
	 */
	User getUser(String params, Session session) throws SessionTimeoutException, SessionException;

	
}
