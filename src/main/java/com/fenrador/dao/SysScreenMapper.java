/*
 * Mapper for per-organisation screen settings: it reads them, updates the capacity calculation,
 * and clears the QR code.
 */
package com.fenrador.dao;

import java.util.Map;

import com.fenrador.bean.SysScreen;

public interface SysScreenMapper {

	SysScreen getScreenByOrgId(String orgId);

	/** orgId, plantAutomaticCalculation, plantArtificialCapacity, unit (写入 capacity_unit) */
	int updateAutoCal(Map<String, Object> map);

	int updateQrCodeNull(String orgId);
}
