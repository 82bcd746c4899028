package com.dallanex.platform2.service.cond;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.chain.ChildChain;

/**
 * 条件定义类，与实际的执行链相关联
 */
public interface CondConfig {
	/**
	 * 取得该执行链的的名称
	 */
	public String getName();

	/**
	 * @return 返回该条件执行链
	 */
	public ChildChain getChain(ChildChain parent) throws Exception;

	/**
	 * 用该组配置中配置判断条件成立与否
	 * 
	 * @param dc
	 * @return
	 * @throws Exception
	 */
	public boolean canExcute(DataContext dc) throws Exception;
}
