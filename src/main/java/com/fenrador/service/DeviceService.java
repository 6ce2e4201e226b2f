package com.fenrador.service;

import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;

import java.util.Map;

public interface DeviceService {
	/**
	 * 设备接入顶层
	 * @param params
	 * @param session
	 * @return
	 * @throws SessionException
	 * @throws ServiceException
	 */
	MessageBean deviceService(Map<String, Object> params, Session session) throws SessionException, ServiceException;

	/**
	 * 获取采集器信息
	 * @param snList
	 * @param session
	 * @return
	 * @throws SessionException
	 * @throws ServiceException
	 * @throws SessionTimeoutException
	 */
	MessageBean getCollectors(String snList, Session session) throws SessionException, ServiceException, SessionTimeoutException;

	/**
	 * 查询采集器所接逆变器数量
	 * @param sn
	 * @param session
	 * @return
	 * @throws ServiceException
	 */
	MessageBean getInventerNum(String sn, Session session) throws ServiceException;

	/**
	 * 手动更新逆变器版本信息
	 * @param sn
	 * @param session
	 * @return
	 * @throws SessionException
	 * @throws ServiceException
	 * @throws SessionTimeoutException
	 */
	MessageBean updateDevice(String sn, Session session) throws SessionException, ServiceException, SessionTimeoutException;

	/**
	 * 手动更新逆变器版本信息(新)
	 * @param json
	 * @param session
	 * @return
	 * @throws SessionException
	 * @throws ServiceException
	 * @throws SessionTimeoutException
	 */
	MessageBean updateDeviceNew(String json, Session session) throws SessionException, ServiceException, SessionTimeoutException;

	/**
	 * 删除设备
	 * @param json
	 * @param session
	 * @return
	 * @throws SessionException
	 * @throws ServiceException
	 * @throws SessionTimeoutException
	 */
	MessageBean deleteDevice(String json, Session session) throws SessionException, ServiceException, SessionTimeoutException;

	/**
	 * 删除采集器
	 * @param json
	 * @param session
	 * @return
	 * @throws SessionException
	 * @throws ServiceException
	 * @throws SessionTimeoutException
	 */
	MessageBean deleteCollectors(String json, Session session) throws SessionException, ServiceException, SessionTimeoutException;

	/**
	 * 更新采集器
	 * @param condition
	 * @param session
	 * @return
	 * @throws SessionException
	 * @throws ServiceException
	 * @throws SessionTimeoutException
	 */
	MessageBean updateCollector(String condition, Session session) throws SessionException, ServiceException, SessionTimeoutException;

	/**
	 * 根据采集器sn查询其下设备信息
	 * @param sn
	 * @param session
	 * @return
	 * @throws SessionException
	 * @throws ServiceException
	 * @throws SessionTimeoutException
	 */
	MessageBean getDevicesUnderColl(String sn, Session session) throws SessionException, ServiceException, SessionTimeoutException;

	/**
	 * 添加采集器
	 * @param condition sn 采集器型号
	 * @param session
	 * @return
	 * @throws SessionException
	 * @throws ServiceException
	 * @throws SessionTimeoutException
	 */
	MessageBean addCollector(String condition, Session session) throws SessionException, ServiceException, SessionTimeoutException;

	/**
	 * 获取集群下连接状态正常的终端
	 * @param plantIdStr
	 * @param session
	 * @return
	 * @throws SessionException
	 * @throws ServiceException
	 * @throws SessionTimeoutException
	 */
	MessageBean get2ConnDevices(String plantIdStr, Session session) throws SessionException, ServiceException, SessionTimeoutException;

	/**
	 * 获取电站下的逆变器列表
	 * @param plantIdStr
	 * @param session
	 * @return
	 * @throws SessionException
	 * @throws ServiceException
	 * @throws SessionTimeoutException
	 */
	MessageBean getInverterList(String plantIdStr, Session session) throws SessionException, ServiceException, SessionTimeoutException;

	/**
	 * 获取逆变器下组件信息
	 */
	MessageBean getModuleInfo(String snParam, Session session) throws SessionException, ServiceException, SessionTimeoutException;

	/**
	 * 获取设备历史遥测列表
	 * @param params
	 * @param session
	 * @return
	 * @throws SessionException
	 * @throws ServiceException
	 * @throws SessionTimeoutException
	 */
	MessageBean getYCList(String params, Session session) throws SessionException, ServiceException, SessionTimeoutException;

	/**
	 * 获取集群逆变器/组件选择树结构
	 * @param plantId
	 * @param session
	 * @return
	 * @throws SessionException
	 * @throws ServiceException
	 * @throws SessionTimeoutException
	 */
	MessageBean getDeviceChoiceTree(String plantId, Session session) throws SessionException, ServiceException, SessionTimeoutException;

	/**
	 * 获取设备历史遥信列表
	 * @param params
	 * @param session
	 * @return
	 * @throws SessionException
	 * @throws ServiceException
     * @throws SessionTimeoutException
     */
    MessageBean getYXList(String params, Session session) throws SessionException, ServiceException, SessionTimeoutException;

    /**
     * 获取设备历史遥调列表
     * @param params
     * @param session
     * @return
     * @throws SessionException
     * @throws ServiceException
	 * @throws SessionTimeoutException
     */
    MessageBean getYKList(String params, Session session) throws SessionException, ServiceException, SessionTimeoutException;

    /**
     * 获取电站下所有集的名称
     * @param collInfo
     * @param session
     * @return
     */
    MessageBean getAllCollNames(String collInfo, Session session) throws SessionException, ServiceException, SessionTimeoutException;
    /**
     * 获取电站下所有集相关信息
     */
    MessageBean updateCollAndSubDev (String condDev, Session session) throws SessionException, ServiceException, SessionTimeoutException;
    /**
     * 获取设备点表
     * @param collSn
     * @param session
     * @return
     * @throws SessionException
     * @throws ServiceException
     * @throws SessionTimeoutException
     */
    MessageBean updatePointTable(String collSn, Session session) throws SessionException, ServiceException, SessionTimeoutException;

    MessageBean updatePointTableWx (String info, Session session) throws SessionException, ServiceException, SessionTimeoutException;

    MessageBean updateInEtModue (String info, Session session) throws SessionException, ServiceException, SessionTimeoutException;


    /**
     * 添加摄像头信息
     * @param param
     * @param session
     * @return
     * @throws SessionException
     * @throws ServiceException
     * @throws SessionTimeoutException
     */
    MessageBean addCamera (String param, Session session) throws SessionException, ServiceException, SessionTimeoutException;

    /**
     * 获取摄像头信息
     * @param param
     * @param session
     * @return
     * @throws SessionException
     * @throws ServiceException
     * @throws SessionTimeoutException
     */
    MessageBean getCameraList (String param, Session session) throws SessionException, ServiceException, SessionTimeoutException;

    /**
     * 删除摄像头信息
     * @param param
     * @param session
     * @return
     * @throws SessionException
     * @throws ServiceException
     * @throws SessionTimeoutException
     */
    MessageBean delCamera (String param, Session session) throws SessionException, ServiceException, SessionTimeoutException;
    /**
     * 更新摄像头信息
     * @param param
     * @param session
     * @return
     * @throws SessionException
     * @throws ServiceException
     * @throws SessionTimeoutException
     */
    MessageBean updateCamera (String param, Session session) throws SessionException, ServiceException, SessionTimeoutException;

    /**
     * 获取摄像头型号
     * @param param
     * @param session
     * @return
     * @throws SessionException
     * @throws ServiceException
     * @throws SessionTimeoutException
     */
    MessageBean getCaModelList (String param, Session session) throws SessionException, ServiceException, SessionTimeoutException;

    /**
     * 获取HLS视频流
     * @param param
     * @param session
     * @return
     * @throws SessionException
     * @throws ServiceException
     * @throws SessionTimeoutException
     */
    MessageBean getLiveHLS (String param, Session session) throws SessionException, ServiceException, SessionTimeoutException;

    /**
     * 获取'萤石云'存的当前用户摄像头信息
     * @param param
     * @param session
     * @return
     * @throws SessionException
     * @throws ServiceException
     * @throws SessionTimeoutException
     */
    MessageBean getCameraListYS (String param, Session session) throws SessionException, ServiceException, SessionTimeoutException;

	MessageBean plantIdofOrg4Device(String param, Session session) throws SessionException, ServiceException, SessionTimeoutException;

	MessageBean plantIdofOrg4Camera(String param, Session session) throws SessionException, ServiceException, SessionTimeoutException;

	MessageBean getInverterModelforChoice(String param, Session session) throws SessionException, ServiceException, SessionTimeoutException;

    MessageBean getModuleInfoforChoice(String param, Session session) throws SessionException, ServiceException, SessionTimeoutException;

    /**
     * 获取指定时间段内的视频对象信息
     * @param parama
     * @param session
     * @return
     * @throws SessionException
     * @throws ServiceException
     * @throws SessionTimeoutException
     */
    MessageBean getVedioByTime(String parama, Session session) throws SessionException, ServiceException, SessionTimeoutException;

	MessageBean getDevType(String req, Session session) throws SessionException, ServiceException, SessionTimeoutException;

	MessageBean getModel(String req, Session session) throws SessionException, ServiceException, SessionTimeoutException;
}
