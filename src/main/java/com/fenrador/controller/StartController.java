/*
 * Web entry points. Login checks a phone number and password and issues a random token registered
 * in the shared Session. Every other POST of the form /{name}/{method}.do is routed by reflection
 * to the bean implementing com.fenrador.service.{name}Service. The dispatcher turns the request
 * into one JSON message, picks the overload whose parameters the message fills best, builds the
 * arguments and invokes it. Any exception along the way, including one thrown inside the service,
 * ends in the handler that replies with code "101" and the error text.
 */
package com.fenrador.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.fenrador.bean.SysUser;
import com.fenrador.dao.SysUserMapper;
import com.fenrador.lang.ServiceException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;
import com.fenrador.msg.session.User;
import com.fenrador.service.PlantInfoService;
import com.fenrador.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 入口: 登录, 以及 /{Name}/{method}.do 分发到 com.fenrador.service.{Name}Service 的实现
 */
@Controller
public class StartController {

	private Logger logger = Logger.getLogger(StartController.class);

	@Autowired
	private ApplicationContext context;
	@Autowired
	private Session session;
	@Autowired
	private SysUserMapper userMapper;
	@Autowired
	private PlantInfoService plantInfoService;

	@RequestMapping(value = "/login.do", method = RequestMethod.POST)
	@ResponseBody
	public MessageBean login(String userTel, String password) throws Exception {
		MessageBean msg = new MessageBean();
		SysUser sysUser = null;
		List<SysUser> list = userMapper.getUserByTel(userTel);
		// When several users share the number, the first one whose stored password equals the
		// given one is taken; a null list or null password gives the failure reply.
		if (list != null) {
			for (SysUser u : list) {
				if (password != null && password.equals(u.getPassword())) {
					sysUser = u;
					break;
				}
			}
		}
		if (sysUser == null) {
			msg.setCode("101");
			msg.setMsg("手机号或密码错误");
			return msg;
		}
		User user = new User();
		user.setId(String.valueOf(sysUser.getId()));
		user.setUserName(sysUser.getUserName());
		user.setUserType(sysUser.getUserType());
		user.setUserOrg(userMapper.getUserInfoById(user.getId()).getUserOrg());
		String tokenId = UUID.randomUUID().toString();
		// The user is stored before getPlantTypeForUser is called, because that call is given the
		// token and the session. The plant type set afterwards still shows in the session, since
		// the map holds this same object.
		session.setAttribute(tokenId, user);
		user.setPlantType(plantInfoService.getPlantTypeForUser(tokenId, session, 1));
		logger.info("用户登录: " + user.getId() + "_" + user.getUserName());
		Map<String, String> body = new HashMap<>(1);
		body.put("tokenId", tokenId);
		msg.setCode("100");
		msg.setMsg("登录成功");
		msg.setBody(body);
		return msg;
	}

	/**
	 * 参数按实现类中的参数名从消息中取值, 转为声明的类型; Session, 请求与响应, User (消息中 tokenId 的登录用户) 按类型;
	 * 消息中没有的参数: 第一个 String 为消息 (JSON 请求体, 表单或上传时为请求参数), Map 为解析后的消息.
	 * 重载时取按名取值最多的 (User 算作取 tokenId), 一样多时取第一个参数为 String 的
	 */
	@RequestMapping(value = "/{name}/{method}.do", method = RequestMethod.POST)
	@ResponseBody
	public Object dispatch(@PathVariable String name, @PathVariable String method, @RequestBody(required = false) String body,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		Class<?> type = Class.forName("com.fenrador.service." + name + "Service");
		String message = body;
		// A missing body, or one not starting with '{' after trimming (a JSON array included), is
		// replaced by the request parameters as a JSON object. Only the first value of a repeated
		// parameter is kept.
		if (message == null || !message.trim().startsWith("{")) {
			Map<String, String> params = new HashMap<>();
			for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
				params.put(e.getKey(), e.getValue()[0]);
			}
			message = JSON.toJSONString(params);
		}
		Map<String, Object> map = Util.parseURL(message);
		Object bean = context.getBean(type);
		Method target = null;
		Parameter[] params = null;
		int best = -1;
		// Example: for the message {"tokenId":"t","plantId":"5"}, f(User u, String plantId) scores
		// 2 and beats f(String json, Session s), which scores 0. getMethods has no set order, so
		// among tied overloads that start with String the last one met wins.
		for (Method m : type.getMethods()) {
			if (!m.getName().equals(method)) {
				continue;
			}
			// Names are read from the implementation class, since interface or proxy parameters
			// may carry other names. If names are absent from the class file they read arg0, arg1
			// and bind nothing.
			Parameter[] ps = AopUtils.getTargetClass(bean).getMethod(method, m.getParameterTypes()).getParameters();
			int bound = 0;
			for (Parameter p : ps) {
				bound += map.containsKey(p.getType() == User.class ? "tokenId" : p.getName()) ? 1 : 0;
			}
			if (bound > best || bound == best && ps.length > 0 && ps[0].getType() == String.class) {
				target = m;
				params = ps;
				best = bound;
			}
		}
		if (target == null) {
			throw new ServiceException("没有此接口: " + name + "/" + method);
		}
		Object[] args = new Object[params.length];
		boolean messageUsed = false;
		for (int i = 0; i < params.length; i++) {
			Class<?> t = params[i].getType();
			boolean named = map.containsKey(params[i].getName());
			// Only the first unnamed String gets the raw message; a second one falls to the last
			// branch and receives null.
			if (t == String.class && !messageUsed && !named) {
				args[i] = message;
				messageUsed = true;
			} else if (t == Session.class) {
				args[i] = session;
			} else if (t == HttpServletRequest.class) {
				args[i] = request;
			} else if (t == HttpServletResponse.class) {
				args[i] = response;
			} else if (t == User.class) {
				// A missing tokenId becomes the text "null", which matches no user, so Session
				// throws SessionException before the service runs.
				args[i] = session.getAttribute(String.valueOf(map.get("tokenId")));
			} else if (t == Map.class && !named) {
				args[i] = map;
			} else {
				// Named values are converted by fastjson to the declared generic type, e.g. "5" to
				// Integer 5.
				args[i] = TypeUtils.cast(map.get(params[i].getName()), params[i].getParameterizedType(), ParserConfig.getGlobalInstance());
			}
		}
		return target.invoke(bean, args);
	}

	@ExceptionHandler(Exception.class)
	@ResponseBody
	public MessageBean fail(Exception e) {
		// Service exceptions arrive wrapped in InvocationTargetException; unwrapping one level
		// lets the client see the service's own message.
		Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
		logger.error("请求处理失败", t);
		MessageBean msg = new MessageBean();
		msg.setCode("101");
		msg.setMsg(t.getMessage());
		return msg;
	}
}
