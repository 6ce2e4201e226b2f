/*
 * Links a plant to its owner account, creating the owner account when no suitable one exists for
 * the given phone number. savePlantOwner runs in one transaction that rolls back on
 * ServiceException. It reuses an account of user type "1" found by phone, or else inserts a new
 * user plus a role-2 link. It then inserts the user-plant link unless one already exists, and
 * returns the user id. Every insert that reports zero rows throws ServiceException, so a failed
 * plant link also undoes an account created in the same call.
 */
package com.fenrador.serviceImpl;

import com.fenrador.bean.PlantInfo;
import com.fenrador.bean.SysUser;
import com.fenrador.bean.SysUserPlant;
import com.fenrador.dao.PlantInfoMapper;
import com.fenrador.dao.SysUserMapper;
import com.fenrador.dao.SysUserPlantMapper;
import com.fenrador.dao.SysUserRoleMapper;
import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;
import com.fenrador.msg.session.User;
import com.fenrador.service.UserService;
import com.fenrador.util.ChineseToEnglish;
import com.fenrador.util.StringUtil;
import com.fenrador.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UserServiceImpl implements UserService {

	/**
	 * Records each create or link outcome together with the operator label built in
	 * savePlantOwner.
	 */
	private Logger logger = Logger.getLogger(UserServiceImpl.class);
	@Autowired
	private SysUserMapper userMapper;
	@Autowired
	private SysUserRoleMapper userRoleMapper;
	@Autowired
	private SysUserPlantMapper userPlantMapper;
	@Autowired
	private PlantInfoMapper plantInfoMapper;

	/**
	 * 微信新建电站的业主: 已有业主账户(按电话)直接关联电站, 否则新建业主账户后关联
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = ServiceException.class)
	public MessageBean savePlantOwner(String param, Session session) throws ServiceException, SessionException, SessionTimeoutException {
		// Parameters read: tokenId, userTel and plantId, plus userName and password when a new
		// account is created.
		Map<String, Object> map = Util.parseURL(param);
		User u = session.getAttribute(map.get("tokenId") + "");
		// Operator label for the logs: the acting user's id and name joined with "_".
		String logUserName = StringUtil.appendStrNoBlank(u.getId(), "_", u.getUserName());
		String userTel = String.valueOf(map.get("userTel"));
		String plantId = String.valueOf(map.get("plantId"));
		// One timestamp serves as the create and modify time of every row written in this call.
		long time = System.currentTimeMillis();
		SysUser user = null;
		// Several accounts may share a phone number. Only the first one with user type "1" is
		// reused, so a number held only by other user types leads to a new account.
		List<SysUser> list = userMapper.getUserByTel(userTel);
		if (Util.isNotBlank(list)) {
			for (SysUser temp : list) {
				if ("1".equals(temp.getUserType())) {
					user = temp;
					break;
				}
			}
		}
		if (user == null) {
			//新建业主账户, 登录名为电话, 组织为电站所属组织
			PlantInfo plant = plantInfoMapper.getPlantById(plantId);
			String userName = String.valueOf(map.get("userName"));
			user = new SysUser();
			user.setLoginId(userTel);
			// The password is set only when Util.isNotBlank accepts it; otherwise the new SysUser
			// keeps whatever it holds by default.
			if (Util.isNotBlank(map.get("password") + "")) {
				user.setPassword(map.get("password") + "");
			}
			user.setUserName(userName);
			user.setGender("1");
			user.setUserTel(userTel);
			user.setOrgId(plant.getOrgId());
			user.setPinyinSearch(ChineseToEnglish.getPingYin(userName));
			user.setLastModifyTime(time);
			// Integer.parseInt throws NumberFormatException if the session user's id is not
			// numeric. As a runtime exception, that also rolls back the transaction.
			user.setLastModifyUser(Integer.parseInt(u.getId()));
			user.setCreateTime(time);
			user.setUserValid("0");
			user.setUserStatus("0");
			// Type "1" is the value the phone lookup above matches, so a later call with this
			// phone number finds and reuses this account.
			user.setUserType("1");
			// The role row below is keyed on user.getId(), so this insert is expected to set the
			// generated id on the bean.
			int result = userMapper.inserNewUser(user);
			Map<String, Object> paramMap = new HashMap<>();
			paramMap.put("roleId", 2);
			paramMap.put("userId", user.getId());
			paramMap.put("createTime", time);
			paramMap.put("createUser", u.getId());
			int roleResult = userRoleMapper.insertUserRole(paramMap);
			// A zero row count from either insert throws ServiceException. The rollbackFor setting
			// then undoes both inserts.
			if (result == 0 || roleResult == 0) {
				logger.error(StringUtil.appendStr(" 业主新增失败! ", user.toString(), paramMap, "操作者:", logUserName));
				throw new ServiceException("新增业主失败");
			}
			logger.info(StringUtil.appendStr(" 业主新增成功!", user.toString(), paramMap, "操作者:", logUserName));
		}
		//检验是否已经关联
		Map<String, String> paramMap = new HashMap<>();
		paramMap.put("userId", user.getId() + "");
		paramMap.put("plantId", plantId);
		// When the lookup result counts as blank, no link exists and one is inserted. Otherwise
		// the existing link is only logged. Repeating the call with the same phone and plant
		// therefore writes nothing more and still returns the same user id.
		if (!Util.isNotBlank(userPlantMapper.selectPlantUser(paramMap))) {
			SysUserPlant userPlant = new SysUserPlant();
			userPlant.setUserId(user.getId());
			// Integer.valueOf throws NumberFormatException for a non-numeric plantId, and that
			// rolls back through the default rule for runtime exceptions.
			userPlant.setPlantId(Integer.valueOf(plantId));
			userPlant.setCreateTime(time);
			userPlant.setCreateUser(Integer.valueOf(u.getId()));
			// Zero affected rows throws, which rolls back any account created earlier in this
			// call.
			if (userPlantMapper.saveUserPlant(userPlant) == 0) {
				logger.error(StringUtil.appendStr("新增电站业主失败 id:", user.getId(), "电站id:", plantId, "操作者", logUserName));
				throw new ServiceException("新增业主失败");
			}
			logger.info(StringUtil.appendStr("新增电站业主成功 id:", user.getId(), "电站id:", plantId, "操作者", logUserName));
		} else {
			logger.info(StringUtil.appendStr("此账号已是该电站业主 id:", user.getId(), "电站id:", plantId, "操作者", logUserName));
		}
		// The body carries only userId, for both new and existing owners.
		Map<String, String> resultMap = new HashMap<>();
		resultMap.put("userId", user.getId() + "");
		MessageBean msg = new MessageBean();
		msg.setCode("100");
		msg.setBody(resultMap);
		msg.setMsg("新增成功");
		return msg;
	}

	@Override
	public MessageBean getSimilar(String msg, MessageBean mb) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean insertUserInfo(String msg, Session session, long plantNo, HttpServletRequest request) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getUserByLoginId(String msg) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getUserByTel(String msg) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean listUserInfo(String msg, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean updateUserStatus(String msg, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean updateUserValid(String msg, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getRoleByOrgId(String msg, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getRoleAll(String msg, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getUserInfoById(String msg, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean updateUserAndRole(String msg, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getUserInfo(String msg, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean updateUserInfo(String msg, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getUserNotMyself(String msg, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getUnique(String msg, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean insertPlantUser(String msg, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean queryUserRolSrc(String msg, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean updateUserIcon(HttpServletRequest request, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean insertNewUser(String msg, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean uploadUserIcon(HttpServletRequest request, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean selectUserInfo(String msg, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean updateUserById(String msg, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean updateUserPwd(String msg, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean updateDirectPwd(String msg, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean insertUserFormId(String param, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getPushInfo(String param, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getValidCode(String tel) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean updateUserTel(String param, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean updateUserName(String param, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean updateOwner(String param, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean deleteOwner(String param, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean wxgetUserByTel(String msg) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean saveSharedLink(String param, Session session, long plantNo) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean quicklyRegister(String param, Session session, long plantNo, HttpServletRequest request) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getInfoForLink(String param, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean checkLinkCode(String code) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean checkRegisterUser(String params) {
		throw new UnsupportedOperationException();
	}

	@Override
	public User getUser(String params, Session session) {
		throw new UnsupportedOperationException();
	}
}
