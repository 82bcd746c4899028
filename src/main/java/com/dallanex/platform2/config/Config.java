package com.dallanex.platform2.config;

import com.dallanex.platform2.config.core.ConfigsDef;
import com.dallanex.platform2.config.core.MonitorsDef;
import com.dallanex.platform2.config.core.QueuesDef;
import com.dallanex.platform2.config.core.RootDef;
import com.dallanex.platform2.config.core.ThreadsDef;
import com.dallanex.platform2.config.core.TimeoutDef;
import com.dallanex.platform2.config.filter.FilterDef;
import com.dallanex.platform2.config.scan.ScannerDef;
import com.dallanex.platform2.config.service.ServiceDef;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Serializable, so implementations should keep their fields serializable.
 */
public interface Config extends Serializable{
	
	/**
	 * 平台初始化配置
	 * @throws Exception 初始化异常
	 */
	void init() throws Exception;
	
	/**
	 * 获取平台注册根节点及基本属性对象
	 * @return 根节点对象
	 */
	RootDef getRoot();
	
	/**
	 * 获取平台线程配置定义对象
	 * @return
	 */
	ThreadsDef getThreads();
	
	/**
	 * 获取平台队列定义对象
	 * @return
	 */
	QueuesDef getQueues();
	
	/**
	 * 获取平台超时管理器配置定义对象
	 * @return
	 */
	TimeoutDef getTimeout();
	
	/**
	 * 获取平台监视器配置定义对象
	 * @return
	 */
	MonitorsDef getMonitors();
	
	/**
	 * 获取平台资源位置配置定义对象
	 * @return
	 */
	ConfigsDef getConfigs();
	
	/**
	 * 获取过滤器定义对象
	 * @return
	 */
	List<FilterDef> getFilters();
	
	/**
	 * 获取扫描器定义对象
	 * @return
	 */
	List<ScannerDef> getScanners();
	
	/**
	 * 获取业务注册定义对象
	 * @return
	 */
	Map<String, ServiceDef> getServices();
	
	/**
	 * 获取返回号码定义对象
	 * @return
	 */
	Map<String, String> getMessages();
	
	/**
	 * 获取参数定义对象
	 * @return
	 */
	Map<String, String> getParams();
	
	/**
	 * 重新加载所有资源，应谨慎或仅在初始化时使用
	 * @exception Exception
	 */
	void reloadAll() throws Exception;
	
	/**
	 * 重新加载核心配置
	 * @throws Exception 
	 */
	void reloadCore() throws Exception;
	
	/**
	 * 重新加载过滤器配置
	 * @throws Exception 
	 */
	void reloadFilters() throws Exception;
	
	/**
	 *  重新加载扫描器配置
	 * @throws Exception 
	 */
	void reloadScanners() throws Exception;
	
	/**
	 *  重新加载业务及流程配置
	 * @throws Exception 
	 */
	void reloadServices() throws Exception;
	
	/**
	 * 重新加载单个服务定义
	 * @param serviceId 业务ID
	 * @throws Exception 
	 */
	void reloadService(String serviceId) throws Exception;
	
	/**
	 * 重新加载单个流程定义
	 * @param serviceId 业务ID
	 * @param flowId 流程ID
	 * @throws Exception 
	 */
	void reloadFlow(String serviceId, String flowId) throws Exception;
	
	/**
	 * 重新加载返回信息配置
	 * @throws Exception 
	 */
	void reloadMessage() throws Exception;
	
	/**
	 * 重新加载参数及公用类配置
	 * @throws Exception 
	 */
	void reloadParam() throws Exception;

}
