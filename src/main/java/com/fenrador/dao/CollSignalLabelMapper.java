package com.fenrador.dao;

import java.util.List;
import java.util.Map;

import com.fenrador.bean.CollSignalLabel;

public interface CollSignalLabelMapper {

	List<CollSignalLabel> getFieldByType(String deviceType);

	/** type 设备类型, fieldList 字段数组 */
	List<CollSignalLabel> getFieldForHistory(Map<String, Object> map);

	/** type 设备类型, field 字段 */
	CollSignalLabel getFieldLabelByField(Map<String, Object> map);
}
