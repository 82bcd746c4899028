package com.dallanex.platform2.detector;

import com.dallanex.platform2.controller.DataContext;

/**
 * 监控的消息规则。对一次请求规则各种前置条件，并组成一个规范的监控信息。
 * 
 */
public interface MonitorsRule {

	/**
	 * 根据dc中的上下文信息规整成一份消息。
	 * 
	 * @param dc
	 * @return
	 */
	String resolve(DataContext dc);
	
}
