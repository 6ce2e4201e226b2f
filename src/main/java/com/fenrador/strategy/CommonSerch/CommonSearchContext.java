/*
 * Resolves a search strategy bean from the condition's order name, gives it the plant ids and
 * condition, and wraps its results in a map.
 */
package com.fenrador.strategy.CommonSerch;

import com.fenrador.util.SpringUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.junit.Test;
import org.springframework.stereotype.Component;

@Component
public class CommonSearchContext {

	//日志记录
	private Logger log = Logger.getLogger(CommonSearchContext.class);
	
	private CommonSearchStrategy getStrategy(List<Integer> plantIdList, SearchCondition condition){		
		// An order name of "capacity" becomes "strategyCapacity", which is the default Spring bean
		// name of StrategyCapacity.
		String strategyName = this.convertStr(condition.getOrderName());
		CommonSearchStrategy css;
		try{
			//从Spring中查找相应的策略
			css = (CommonSearchStrategy) SpringUtil.getBeanById(strategyName);
			//设置 plantIdList 和 Condition 包含了筛选、排序和分页逻辑
			css.setPlantIdList(plantIdList);
			css.setCondition(condition);
		}catch (Exception e) {
			// Any failure in the lookup, the cast or the setters is wrapped, logged and rethrown
			// unchecked.
			CommonSearchException csE = new CommonSearchException("CommonSearch策略创建失败!", e);
			log.error("CommonSearch策略策略创建失败!", csE);
			throw csE;
		}
		return css;
	}
	
	/**
	 * 
	 * 功能描述:筛选、排序和分页业务功能
	 */
	public HashMap<String, Object> orderAndGetInfo(List<Integer> plantIdList, SearchCondition condition) {
		CommonSearchStrategy serchStrategy = this.getStrategy(plantIdList, condition);
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("plantsInfo", serchStrategy.orderAndGetInfo());
		// The same total fills both recordsTotal and recordsFiltered.
		int total = serchStrategy.getTotal();
		resultMap.put("recordsTotal", total);
		resultMap.put("recordsFiltered", total);
		return resultMap;
	}
	
	/**
	 * 将策略名首字母大写并加上strategy前缀
	 * @param orderName 原本的策略名
	 * @return 加上strategy前缀、首字母大写后的策略名
	 */
	private String convertStr(String orderName){
		char[] chars = orderName.toCharArray();
		char fChar = chars[0];
		if(fChar>='a'&&fChar<='z'){
			// An ASCII lowercase letter minus 32 gives its uppercase form: 'd' (100) becomes 'D'
			// (68).
			chars[0]-=32;
		}else if(fChar>='A'&&fChar<='Z'){
			
		}else{
			// Digits, symbols and non-ASCII first characters are rejected; an empty name fails
			// earlier at chars[0].
			CommonSearchException e = new CommonSearchException("CommonSearch策略名非法!");
			log.error("CommonSearch策略名非法!", e);
			throw e;
		}
		orderName = "strategy"+String.valueOf(chars);
		return orderName;
	}

	@Test
	public void test1(){
		// Prints strategyDsadas.
		System.out.println(convertStr("dsadas"));
	}
	
}
