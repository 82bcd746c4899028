package com.dallanex.platform2.detector;

/**
 * 脉搏接口。由外部自动击打脉搏，之后检测器开中会真正进行检测并更新状态。
 * 
 */
public interface Pulse {
	/**
	 * 执行脉搏，实现检测并更新状态。
	 */
	public void doPulse();

}
