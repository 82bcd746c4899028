package com.dallanex.platform2.detector;

import com.dallanex.platform2.config.core.TargetDef;

import java.util.List;

/**
 * 目标检测器。用来取得系统的可用性对象。
 * 
 */
public interface Detector {
	
	/**
	 * 得到一个有效的目标。在没有有效目标的情况下返回null。如果配置了多个可监控对象，
	 * 返回的总是第一个有效值。
	 * 
	 * @return 一个可用监控对象的url
	 */
	public String getValidTarget();
	
	/**
	 * 得到所有的可用资源。
	 * 
	 * @return
	 */
	public List<String> getValidTargets();
	
	/**
	 * @param ts 初始化监控目标定义
	 */
	@SuppressWarnings("unchecked")
	public void initTargets(List<TargetDef> ts);

}
