/*
 * Capacity ordering strategy that returns the plant id list it was given unchanged.
 */
package com.fenrador.strategy.CommonSerch;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class StrategyCapacity extends CommonSearchStrategy {
	
	@Override
	public List<Integer> orderAndGetList(){
		return this.plantIdList;
	}

}
