/*
 * Loads the platform configuration in stages and serves it through the Config getters. init
 * fetches the PathManager and calls reloadAll, which reads the core file first and then filters,
 * scanners, services, messages and params from locations the core ConfigsDef supplies. Each reload
 * step builds a new loader, stores it in its field and loads it, and each getter reads from
 * whichever loader is stored at that moment. init must run before any reload or getter, since
 * pathMgr and the loader fields start null.
 */
package com.dallanex.platform2.config;

import com.dallanex.platform2.config.core.ConfigsDef;
import com.dallanex.platform2.config.core.CoreLoader;
import com.dallanex.platform2.config.core.MonitorsDef;
import com.dallanex.platform2.config.core.QueuesDef;
import com.dallanex.platform2.config.core.RootDef;
import com.dallanex.platform2.config.core.ThreadsDef;
import com.dallanex.platform2.config.core.TimeoutDef;
import com.dallanex.platform2.config.filter.FilterDef;
import com.dallanex.platform2.config.filter.FiltersLoader;
import com.dallanex.platform2.config.message.MessageLoader;
import com.dallanex.platform2.config.param.ParamLoader;
import com.dallanex.platform2.config.scan.ScannerDef;
import com.dallanex.platform2.config.scan.ScannersLoader;
import com.dallanex.platform2.config.service.ServiceDef;
import com.dallanex.platform2.config.service.ServiceLoader;
import com.dallanex.platform2.controller.PathManager;
import com.dallanex.platform2.util.PrintUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 对于配置数据的读取控制依赖于资源文件结构<br>
 * 平台启动时根据核心配置注册过滤器、扫描器和业务, 并加载返回信息和参数定义<br>
 *
 */
public class DefaultConfig implements Config{
	
	private static final long serialVersionUID = 8735227949599756979L;
	
	/**
	 * Appended directly to pathMgr.getResource(), with no separator added.
	 */
	public static final String CORE_FILE_NAME = "platform.xml";
	
	/**
	 * Set only in init; reloadCore needs it.
	 */
	private PathManager pathMgr;
	
	private CoreLoader coreLoader;
	
	private FiltersLoader filterLoader;
	
	private ScannersLoader scanLoader;
	
	private ServiceLoader serviceLoader;
	
	private MessageLoader messageLoader;
	
	private ParamLoader paramLoader;
	
	private Log log;
	
	
	public DefaultConfig(Log log){
		this.log = log;
	}

	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Config#init()
	 */
	public void init() throws Exception {
		pathMgr = PathManager.getInstance(this.log);
		reloadAll();
	}
	
	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Config#reloadAll()
	 */
	public void reloadAll() throws Exception {
		// Core must load first: every later step reads its file location from
		// coreLoader.getConfigs().
		reloadCore();
		reloadFilters();
		reloadScanners();
		reloadServices();
		reloadMessage();
		reloadParam();
	}
	
	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Config#reloadCore()
	 */
	public void reloadCore() throws Exception {
		PrintUtil.printDateStamp(this.log, "读取核心定义");
		// The field is replaced before loadConfig runs, so after a failed load it still refers to
		// the new loader, not the previous one.
		coreLoader = new CoreLoader(this.log);
		coreLoader.loadConfig(pathMgr.getResource() + CORE_FILE_NAME);
	}
	
	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Config#reloadFilters()
	 */
	public void reloadFilters() throws Exception {
		PrintUtil.printDateStamp(this.log, "读取过滤器定义");
		filterLoader = new FiltersLoader(this.log);
		// Reloading filters alone reuses the core definitions from the last reloadCore; a changed
		// location in platform.xml takes effect only after reloadCore.
		filterLoader.loadConfig(coreLoader.getConfigs().getFilter());
	}

	
	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Config#reloadScanners()
	 */
	public void reloadScanners() throws Exception {
		PrintUtil.printDateStamp(this.log, "读取扫描器定义");
		scanLoader = new ScannersLoader(this.log);
		scanLoader.loadConfig(coreLoader.getConfigs().getScanner());
	}
	
	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Config#reloadServices()
	 */
	public void reloadServices() throws Exception {
		PrintUtil.printDateStamp(this.log, "读取业务定义");
		serviceLoader = new ServiceLoader(this.log);
		// Loads the full service set from the path in the core configs, while reloadService and
		// reloadFlow load by ID.
		serviceLoader.loadConfig(coreLoader.getConfigs().getService());
	}
	
	public void reloadService(String serviceId) throws Exception{
		PrintUtil.printDateStamp(this.log, "读取业务:" + serviceId);
		// The fresh loader shares ServiceLoader's static services map, so loadService replaces
		// this one service in the full set that getServices returns.
		serviceLoader = new ServiceLoader(this.log);
		serviceLoader.loadService(serviceId);
	}
	
	/**
	 * Builds a fresh ServiceLoader and loads just one flow of one service by IDs; no path from the
	 * core configs is passed in.
	 */
	public void reloadFlow(String serviceId, String flowId) throws Exception{
		PrintUtil.printDateStamp(this.log, "读取业务:" + serviceId + "业务flowId：" + flowId);
		serviceLoader = new ServiceLoader(this.log);
		serviceLoader.loadFlow(serviceId, flowId);
		
	}
	
	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Config#reloadMessage()
	 */
	public void reloadMessage() throws Exception {
		PrintUtil.printDateStamp(this.log, "读取返回信息定义");
		messageLoader = new MessageLoader(this.log);
		messageLoader.loadConfig(coreLoader.getConfigs().getMessage());
	}

	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Config#reloadParam()
	 */
	public void reloadParam() throws Exception {
		PrintUtil.printDateStamp(this.log, "读取参数定义");
		paramLoader = new ParamLoader(this.log);
		paramLoader.loadConfig(coreLoader.getConfigs().getParam());
	}

	public Log getLog() {
		return log;
	}

	/**
	 * Only loaders built after this call get the new log; loaders already stored keep the one they
	 * were created with.
	 */
	public void setLog(Log log) {
		this.log = log;
	}

	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Config#getRoot()
	 */
	public RootDef getRoot() {
		// The core getters all delegate to the coreLoader stored by the last reloadCore.
		return coreLoader.getRoot();
	}

	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Config#getThreads()
	 */
	public ThreadsDef getThreads() {
		return coreLoader.getThreads();
	}

	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Config#getQueues()
	 */
	public QueuesDef getQueues() {
		return coreLoader.getQueues();
	}

	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Config#getTimeout()
	 */
	public TimeoutDef getTimeout() {
		return coreLoader.getTimeout();
	}

	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Config#getConfigs()
	 */
	public ConfigsDef getConfigs() {
		return coreLoader.getConfigs();
	}

	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Config#getMonitors()
	 */
	public MonitorsDef getMonitors() {
		return coreLoader.getMonitors();
	}

	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Config#getFilters()
	 */
	public List<FilterDef> getFilters() {
		// Delegates to the loader from the most recent reloadFilters.
		return filterLoader.getFilters();
	}
	
	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Config#getMessages()
	 */
	public Map<String, String> getMessages() {
		return messageLoader.getMessages();
	}

	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Config#getScanners()
	 */
	public List<ScannerDef> getScanners() {
		// Delegates to the loader from the most recent reloadScanners.
		return scanLoader.getScanners();
	}

	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Config#getServices()
	 */
	public Map<String, ServiceDef> getServices() {
		// Returns what the current ServiceLoader holds, which after reloadService or reloadFlow is
		// the loader built by that call.
		return serviceLoader.getServices();
	}

	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Config#getParams()
	 */
	public Map<String, String> getParams() {
		return paramLoader.getParams();
	}
	
	
	
	
}
