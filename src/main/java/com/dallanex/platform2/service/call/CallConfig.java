package com.dallanex.platform2.service.call;

import com.dallanex.platform2.service.chain.ChildChain;

import java.util.Map;

/**
 * 
 * 接口调用配置类接口，定义了不同类型接口调用子链配置必要的方法
 * 
 */
public interface CallConfig {
	/**
	 * 以String类型，返回本子链的名称
	 * @return 子链名称
	 */
	public abstract String getName();
	
    /**
     * 依据参数，返回一个接口调用子链
     * @param parent 父链对象
     * @param map IO对象
     * @return 接口调用子链
     * @throws Exception 异常
     */
    public abstract ChildChain getChain(final ChildChain parent,final Map map) throws Exception;
}
