package com.dallanex.platform2.service;

/**
 * <code>Component</code>是把所有组件的生命周期的抽象。
 */
public interface Component {
	
	/**
	 * 初始化时调用这个方法。
	 * @param config 对本身的描述
	 * @exception ComponentException 当初始化失败时，会抛出。
	 */
	void init(ComponentConfig config) throws ComponentException;
	
	/**
	 * 当destroy时，会调用这个方法进行销毁。
	 */
	void destroy();
}
