package com.fenrador.dao;

import java.util.Map;

public interface ElecFactorTableMapper {

	/** type 标准(a/b/c 列), factor 功率因数 */
	Map<String, Object> selectByFactor(Map<String, Object> map);
}
