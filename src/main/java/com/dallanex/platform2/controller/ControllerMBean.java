/*
 * Operations and read-only attributes that Startup exposes over JMX for the controller. Under the
 * standard MBean rule, this interface's name must be the implementing class's name plus "MBean".
 * Reloads, mode switches and start/stop report their outcome as a boolean or a string.
 */
package com.dallanex.platform2.controller;

/**
 * 调度器的管理接口：启动类把Controller以此接口注册到JMX，供远程重载配置、切换模式、启停平台。
 */
public interface ControllerMBean {

	public boolean reloadAll();

	public boolean reloadCore();

	public boolean reloadFilters();

	public boolean reloadScanners();

	public boolean reloadServices();

	public boolean reloadService(String serviceId);

	public boolean reloadFlow(String serviceId, String flowId);

	public boolean reloadMessage();

	public boolean reloadParam();

	public String switchMode();

	public boolean switchViewOpen();

	public boolean start();

	public boolean stop();

	public boolean restart();

	public String getStatus();

	public String getMode();

	public String getNodeId();

	public String getMessage();
}
