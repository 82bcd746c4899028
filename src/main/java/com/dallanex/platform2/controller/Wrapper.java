/*
 * Lists what subsystems may ask of the controller: the blackboard, six message queues, eleven
 * named loggers, node id, status, mode, message handler, monitor targets, three file paths, the
 * service-suite and thread managers and the global parameters. DefaultWrapper answers each call by
 * delegating to a Controller or to PathManager.
 */
package com.dallanex.platform2.controller;

import com.dallanex.platform2.config.core.TargetDef;
import com.dallanex.platform2.manager.ServiceSuiteManager;
import com.dallanex.platform2.manager.ThreadManager;
import com.dallanex.platform2.message.MessageHandler;
import com.dallanex.platform2.queue.MessageQueue;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 控制器包装器
 * 提供给子系统可调用到的控制器相关方法
 */
public interface Wrapper {

	public BlackBoard getBlackBoard();

	public MessageQueue getFilterQueue();

	public MessageQueue getInQueue();

	public Log getLog_filter();

	public Log getLog_in();

	public Log getLog_init();

	public Log getLog_monitor();

	public Log getLog_mpsp();

	public Log getLog_other();

	public Log getLog_out();

	/**
	 * LogManager's performance logger has no getter here, so code that reaches loggers only
	 * through this interface cannot obtain it.
	 */
	public Log getLog_platform();

	public Log getLog_scanner();

	public Log getLog_service();

	public Log getLog_view();

	public String getNodeId();

	public String getStatus();

	public MessageHandler getMessageHandler();

	public String getMode();

	public MessageQueue getMonitorQueue();

	public List<TargetDef> getMonitors();

	public MessageQueue getOtherQueue();

	public String getOutputPath();

	public MessageQueue getOutQueue();

	public String getResourcePath();

	public String getRootPath();

	public MessageQueue getServiceQueue();

	public ServiceSuiteManager getServiceSuiteManager();

	public ThreadManager getThreadManager();

	public Map<String, String> getGlobalParam();//全局变量

}
