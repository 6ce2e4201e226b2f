/*
 * Mapper listing the price-detail rows of one price scheme id.
 */
package com.fenrador.dao;

import java.util.List;

import com.fenrador.bean.SysPowerPriceDetail;

public interface SysPowerPriceDetailMapper {

	List<SysPowerPriceDetail> getPlantPriceDetail(String priceId);
}
