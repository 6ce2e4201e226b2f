/*
 * Mapper query for device settings, filtered by serial port and collector id.
 */
package com.fenrador.dao;

import java.util.List;
import java.util.Map;

import com.fenrador.bean.CollJsonDevSet;

public interface CollJsonDevSetMapper {

	/** comId 串口号, collId 采集器id */
	List<CollJsonDevSet> getJsonDevSetByComId(Map<String, String> map);
}
