/*
 * Mapper that reads price schemes by scheme id, by primary key, or by plant type.
 */
package com.fenrador.dao;

import java.util.List;

import com.fenrador.bean.SysPowerPrice;

public interface SysPowerPriceMapper {

	SysPowerPrice getPlantPrice(String priceId);

	SysPowerPrice selectByPrimaryKey(Integer id);

	List<SysPowerPrice> getCnPlantPrice(String plantType);
}
