package com.dallanex.platform2.service.part;

import com.dallanex.platform2.service.ComponentConfig;

/**
 * 业务组件配置：描述Part组件的接口。
 * 由实现者实现
 */
public interface PartConfig extends ComponentConfig {
	/**
	 * 返回组件实现instance
	 * @return Part 组件实现instance
	 * @throws Exception Part对象生成发生的异常
	 */
	Part getPart() throws Exception;
}
