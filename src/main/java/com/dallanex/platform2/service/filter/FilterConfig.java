package com.dallanex.platform2.service.filter;

import com.dallanex.platform2.service.ComponentConfig;

/**
 * 取得Filter配置信息的接口
 */
public interface FilterConfig extends ComponentConfig {

	/**
	 * 返回该Filter的实现类
	 * 
	 */
	public Filter getFilter() throws Exception;

}
