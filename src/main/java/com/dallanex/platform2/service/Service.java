package com.dallanex.platform2.service;

/**
 * 业务层接口
 *
 */
public interface Service {
	/**
	 * 业务方法
	 * @param obj DataContext上下文数据对象
	 * @throws Exception  异常
	 */
	public abstract void service(final Object obj) throws Exception;
}
