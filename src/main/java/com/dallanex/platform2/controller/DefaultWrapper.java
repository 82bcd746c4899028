/*
 * Implements Wrapper by forwarding each call to a Controller, or to the PathManager singleton for
 * the three file paths. Apart from these two references nothing is cached. Each getter therefore
 * reads the controller's current queue manager, log manager, config and managers at the time of
 * the call, and any replacement inside the controller shows at once.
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
 * Wrapper的默认实现
 */
public class DefaultWrapper implements Wrapper {

	private Controller controller;
	private PathManager path;

	/**
	 * Leaves controller and path null. Every getter needs setController first, and the three path
	 * getters also need path, which only the one-argument constructor sets.
	 */
	public DefaultWrapper() {

	}

	public DefaultWrapper(Controller controller) {
		this.controller = controller;
		// getInstance ignores its argument once an instance exists, so passing null here relies on
		// PathManager having been created earlier with a log.
		this.path = PathManager.getInstance(null);
	}

	public Controller getController() {
		return controller;
	}

	/**
	 * Replaces only the controller; path keeps whatever value it had.
	 */
	public void setController(Controller controller) {
		this.controller = controller;
	}

	@Override
	public BlackBoard getBlackBoard() {
		return this.controller.getBoard();
	}

	@Override
	public MessageQueue getFilterQueue() {
		// Each queue getter goes through controller.getQueueMgr() at every call, so it follows
		// whichever queue manager the controller holds now.
		return this.controller.getQueueMgr().getFilterQueue();
	}

	@Override
	public MessageQueue getInQueue() {
		return this.controller.getQueueMgr().getInQueue();
	}

	@Override
	public Log getLog_filter() {
		// The logger getters likewise go through getLogMgr() at every call instead of keeping a
		// copy.
		return controller.getLogMgr().getLog_filter();
	}

	@Override
	public Log getLog_in() {
		return this.controller.getLogMgr().getLog_in();
	}

	@Override
	public Log getLog_init() {
		return this.controller.getLogMgr().getLog_init();
	}

	@Override
	public Log getLog_monitor() {
		return this.controller.getLogMgr().getLog_monitor();
	}

	@Override
	public Log getLog_mpsp() {
		return this.controller.getLogMgr().getLog_mpsp();
	}

	@Override
	public Log getLog_other() {
		return this.controller.getLogMgr().getLog_other();
	}

	@Override
	public Log getLog_out() {
		return this.controller.getLogMgr().getLog_out();
	}

	@Override
	public Log getLog_platform() {
		return this.controller.getLogMgr().getLog_platform();
	}

	@Override
	public Log getLog_scanner() {
		return this.controller.getLogMgr().getLog_scanner();
	}

	@Override
	public Log getLog_service() {
		return this.controller.getLogMgr().getLog_service();
	}

	@Override
	public Log getLog_view() {
		return this.controller.getLogMgr().getLog_view();
	}

	@Override
	public MessageHandler getMessageHandler() {
		return this.controller.getMessageHandler();
	}

	@Override
	public String getMode() {
		return this.controller.getMode();
	}

	@Override
	public MessageQueue getMonitorQueue() {
		return this.controller.getQueueMgr().getMonitorQueue();
	}

	@Override
	public List<TargetDef> getMonitors() {
		// Walks config, then monitors, then targets; a null at any step throws.
		return this.controller.getConfig().getMonitors().getTargets();
	}

	@Override
	public String getNodeId() {
		return this.controller.getNodeId();
	}

	@Override
	public MessageQueue getOtherQueue() {
		return this.controller.getQueueMgr().getOtherQueue();
	}

	@Override
	public String getOutputPath() {
		// Returns the string PathManager worked out; output and resource paths end with the file
		// separator.
		return this.path.getOutput();
	}

	@Override
	public MessageQueue getOutQueue() {
		return this.controller.getQueueMgr().getOutQueue();
	}

	@Override
	public String getResourcePath() {
		return this.path.getResource();
	}

	@Override
	public String getRootPath() {
		return this.path.getRoot();
	}

	@Override
	public MessageQueue getServiceQueue() {
		return this.controller.getQueueMgr().getServiceQueue();
	}

	@Override
	public ServiceSuiteManager getServiceSuiteManager() {
		return this.controller.getServiceSuiteManager();
	}

	@Override
	public String getStatus() {
		return this.controller.getStatus();
	}

	@Override
	public ThreadManager getThreadManager() {
		return this.controller.getThreadManager();
	}

	@Override
	public Map<String, String> getGlobalParam() {
		return this.controller.getGlobalParam();
	}

}
