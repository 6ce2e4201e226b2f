/*
 * Default ordering strategy that returns the given plant id list in its incoming order. Prototype
 * scope gives each bean lookup a fresh instance with its own list.
 */
package com.fenrador.strategy.CommonSerch;

import com.fenrador.dao.PlantInfoMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class StrategyDefault extends CommonSearchStrategy {
	
	@Autowired
	PlantInfoMapper plantInfoMapper;
	
	@Override
	public List<Integer> orderAndGetList(){
		return this.plantIdList;
	}

}
