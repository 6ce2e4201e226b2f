/*
 * Binds a collector, and every device under it, to a plant, then tells that collector over the
 * WebSocket push channel to report its inverter information again. Both update calls parse the
 * message and build a JSON command addressed by the collector serial taken from "no". Each then
 * hands the command to bindAndSend. bindAndSend checks the login, performs the database update,
 * and only after a successful update pushes the command. A refused login or an unknown serial ends
 * as an exception, which the dispatcher's handler turns into a code "101" reply.
 */
package com.fenrador.serviceImpl;

import com.alibaba.fastjson.JSONObject;
import com.fenrador.dao.CollDeviceMapper;
import com.fenrador.handle.WebSocketPushHandler;
import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;
import com.fenrador.msg.session.User;
import com.fenrador.service.DeviceService;
import com.fenrador.util.StringUtil;
import com.fenrador.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.socket.TextMessage;

/**
 * Found by StartController as the bean for /Device/{method}.do, because it implements
 * com.fenrador.service.DeviceService.
 */
@Service
public class DeviceServiceImpl implements DeviceService {

	private Logger logger = Logger.getLogger(DeviceServiceImpl.class);
	@Autowired
	private CollDeviceMapper deviceMapper;
	@Autowired
	private WebSocketPushHandler webSocketPushHandler;

	@Override
	public MessageBean updateDevice(String json, Session session) throws SessionException, ServiceException, SessionTimeoutException {
		Map<String, Object> map = Util.parseURL(json);
		JSONObject cmd = new JSONObject();
		cmd.put("cmd", "updateDevice");
		// A missing "no" becomes the text "null", both in the command and in the update
		// parameters.
		cmd.put("sn", String.valueOf(map.get("no")));
		return bindAndSend(map, session, cmd);
	}

	@Override
	public MessageBean updateDeviceNew(String json, Session session) throws SessionException, ServiceException, SessionTimeoutException {
		Map<String, Object> map = Util.parseURL(json);
		JSONObject cmd = new JSONObject();
		cmd.put("cmd", "updateDeviceNew");
		cmd.put("sn", String.valueOf(map.get("no")));
		// Otherwise the same as updateDevice; updateType is copied into the command as text, so a
		// missing value is sent as "null".
		cmd.put("updateType", String.valueOf(map.get("updateType")));
		return bindAndSend(map, session, cmd);
	}

	/**
	 * 采集器及其下设备归属到电站, 再通知采集器重新上报逆变器信息
	 */
	private MessageBean bindAndSend(Map<String, Object> map, Session session, JSONObject cmd) throws SessionException, ServiceException, SessionTimeoutException {
		// Runs first, so a missing, unknown or expired token aborts the call before any row
		// changes or any command is sent. A missing tokenId becomes the text "null", which matches
		// no stored token.
		User u = session.getAttribute(map.get("tokenId") + "");
		// Operator label for the log lines, built from the user id and name.
		String logUserName = StringUtil.appendStrNoBlank(u.getId(), "_", u.getUserName());
		String sn = String.valueOf(map.get("no"));
		// plantId is passed on as text, so a missing value reaches the update as "null".
		String plantId = String.valueOf(map.get("plantId"));
		Map<String, Object> paramMap = new HashMap<>(2);
		paramMap.put("sn", sn);
		paramMap.put("plantId", plantId);
		// Count of changed rows, logged below as the number of devices moved to the plant.
		int result = deviceMapper.updateCollectorPlant(paramMap);
		// No changed row means no collector has this serial. The call then fails with code "101"
		// through the dispatcher's handler, and nothing is pushed.
		if (result == 0) {
			logger.error(StringUtil.appendStr("采集器绑定电站失败 sn:", sn, "电站id:", plantId, "操作者", logUserName));
			throw new ServiceException("采集器不存在");
		}
		logger.info(StringUtil.appendStr("采集器绑定电站成功 sn:", sn, "电站id:", plantId, "设备数:", result, "操作者", logUserName));
		// Sent only after the update succeeded, so no command goes out for a serial that matched
		// no row.
		webSocketPushHandler.sendMessageToUser(sn, new TextMessage(cmd.toJSONString()));
		logger.info(StringUtil.appendStr("下发更新逆变器信息指令", cmd.toJSONString()));
		MessageBean msg = new MessageBean();
		// The success reply carries no body.
		msg.setCode("100");
		msg.setMsg("设置已生效");
		return msg;
	}

	@Override
	public MessageBean deviceService(Map<String, Object> params, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getCollectors(String snList, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getInventerNum(String sn, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean deleteDevice(String json, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean deleteCollectors(String json, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean updateCollector(String condition, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getDevicesUnderColl(String sn, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean addCollector(String condition, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean get2ConnDevices(String plantIdStr, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getInverterList(String plantIdStr, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getModuleInfo(String snParam, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getYCList(String params, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getDeviceChoiceTree(String plantId, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getYXList(String params, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getYKList(String params, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getAllCollNames(String collInfo, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean updateCollAndSubDev(String condDev, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean updatePointTable(String collSn, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean updatePointTableWx(String info, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean updateInEtModue(String info, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean addCamera(String param, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getCameraList(String param, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean delCamera(String param, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean updateCamera(String param, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getCaModelList(String param, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getLiveHLS(String param, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getCameraListYS(String param, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean plantIdofOrg4Device(String param, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean plantIdofOrg4Camera(String param, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getInverterModelforChoice(String param, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getModuleInfoforChoice(String param, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getVedioByTime(String parama, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getDevType(String req, Session session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageBean getModel(String req, Session session) {
		throw new UnsupportedOperationException();
	}
}
