package com.fenrador.dao;

import java.util.List;
import java.util.Map;

public interface ElecCapDecMapper {

	/** 全部申报容量: plantId, decYear, decMonth, decCapacity, capPrice, capCharge */
	List<Map<String, Object>> getCapDecList();
}
