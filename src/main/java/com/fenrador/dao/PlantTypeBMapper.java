/*
 * Mapper that loads every PlantTypeB row, without filtering.
 */
package com.fenrador.dao;

import java.util.List;

import com.fenrador.bean.PlantTypeB;

public interface PlantTypeBMapper {

	List<PlantTypeB> getAllPlantType();
}
