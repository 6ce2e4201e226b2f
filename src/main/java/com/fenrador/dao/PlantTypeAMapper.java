/*
 * Mapper that loads every PlantTypeA row, without filtering.
 */
package com.fenrador.dao;

import java.util.List;

import com.fenrador.bean.PlantTypeA;

public interface PlantTypeAMapper {

	List<PlantTypeA> getAllPlantType();
}
