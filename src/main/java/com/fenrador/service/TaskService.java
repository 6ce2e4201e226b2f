package com.fenrador.service;

import com.fenrador.bean.AllParam;
import com.fenrador.msg.session.User;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

/**
 * Operations on dispatched O&M service tasks. The mutating calls report their outcome only as a
 * boolean, with no reason for a failure.
 */
public interface TaskService {

	
	/**
	 * 分发|调出运维服务任务
	 * @param pMap
	 * @param sess
	 * @return
	 */
	boolean distribution(Map<String, Object> pMap, User sess);

	/**
	 * 重做运维服务任务
	 * @param id
	 * @param flag
	 * @return
	 */
	boolean reback(Integer id, Integer flag);
	
	/**
	 * 删除运维服务任务
	 * @param id
	 * @return
	 */
	boolean delete(Integer id);

	/**
	 * 查询分发的任务列表
	 * @param pMap
	 * @return
	 */
	 List<AllParam> getList(Map<String, Object> pMap)
			throws InvocationTargetException, IllegalAccessException;

}
