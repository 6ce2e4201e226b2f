/*
 * Base for plant searches. A subclass returns the filtered, ordered plant ids, and this class cuts
 * a page from that list using the start and length of a SearchCondition. It then loads that page's
 * plants in the same order. setCondition must be called before orderAndGetInfo.
 */
package com.fenrador.strategy.CommonSerch;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import com.fenrador.bean.PlantInfo;
import com.fenrador.dao.PlantInfoMapper;

/**
 * 通用搜索策略: 子类给出排序后的电站id, 本类按条件分页并取电站信息
 */
public abstract class CommonSearchStrategy {

	@Autowired
	private PlantInfoMapper plantInfoMapper;

	protected List<Integer> plantIdList;

	protected SearchCondition condition;

	public void setPlantIdList(List<Integer> plantIdList) {
		this.plantIdList = plantIdList;
	}

	public void setCondition(SearchCondition condition) {
		this.condition = condition;
	}

	/** 排序(筛选)后的电站id */
	public abstract List<Integer> orderAndGetList();

	/** 条件所指页(start起length条, length<=0为到末尾)的电站信息, 按排序后的顺序 */
	public List<PlantInfo> orderAndGetInfo() {
		List<Integer> ids = this.orderAndGetList();
		// start is clamped to [0, size]; for example, start 30 on 25 ids gives an empty page.
		int from = Math.min(Math.max(condition.getStart(), 0), ids.size());
		int to = condition.getLength() <= 0 ? ids.size() : Math.min(from + condition.getLength(), ids.size());
		final List<Integer> page = new ArrayList<>(ids.subList(from, to));
		if (page.isEmpty()) {
			return new ArrayList<>();
		}
		List<PlantInfo> plants = plantInfoMapper.getPlantByIds(page);
		// Sorting by position in page restores the subclass's ranking whatever order the mapper
		// returns.
		plants.sort((a, b) -> page.indexOf(a.getId()) - page.indexOf(b.getId()));
		return plants;
	}

	/** 电站总数 */
	public int getTotal() {
		return this.orderAndGetList().size();
	}
}
