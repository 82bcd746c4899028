/*
 * Holds the platform's one shared controller: it builds every module from the configuration, moves
 * the platform through its status values and reloads configuration sections while running. init
 * must run first, since until then the config, logs and managers are null; on success it moves
 * status from NEW to READY. start moves READY or IDLE to RUNNING and stop moves any status to
 * IDLE. Each reload method pauses the parts it touches, swaps in the new config and resumes them
 * in a finally block. Reload failures are not thrown; they are logged, stored in message and
 * reported as false.
 */
package com.dallanex.platform2.controller;

import com.dallanex.platform2.config.Config;
import com.dallanex.platform2.config.ConfigFactory;
import com.dallanex.platform2.detector.DetectorManager;
import com.dallanex.platform2.manager.DefaultServiceSuiteManager;
import com.dallanex.platform2.manager.DefaultThreadManager;
import com.dallanex.platform2.manager.ServiceSuiteManager;
import com.dallanex.platform2.manager.ThreadManager;
import com.dallanex.platform2.message.DefaultMessageHandler;
import com.dallanex.platform2.message.MessageHandler;
import com.dallanex.platform2.queue.QueueManager;
import com.dallanex.platform2.scan.ScannerManager;
import com.dallanex.platform2.service.chain.ApplicationChildChainFactory;
import com.dallanex.platform2.service.chain.ApplicationFilterChainFactory;
import com.dallanex.platform2.util.PrintUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 调度器,对各个模块进行初始化,调用,管理
 */
public class Controller implements ControllerMBean {

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static Controller controller = null;
	public static final String MODE_FASTER = "FASTER";
	public static final String MODE_DEBUG = "DEBUG";
	public static final String STATUS_NEW = "NEW";
	public static final String STATUS_READY = "READY";
	public static final String STATUS_ERROR = "ERROR";
	public static final String STATUS_RUNNING = "RUNNING";
	public static final String STATUS_IDLE = "IDLE";

	/**
	 * Holds one of the STATUS_ constants; start checks it, and reloadCore and reloadScanners use
	 * it to decide whether to restart components.
	 */
	String status;
	/**
	 * MODE_FASTER or MODE_DEBUG; the filter, scanner and service reloads force DEBUG while they
	 * swap config and restore the old value in finally, even on failure.
	 */
	String mode;
	boolean viewOpen;
	/**
	 * Last readable outcome: set by a successful init, by a refused start and by any failed
	 * reload; a successful reload leaves the previous text in place.
	 */
	String message;

	Config config;
	LogManager logMgr;
	Wrapper wrapper;
	QueueManager queueMgr;
	ThreadManager threadManager;
	ScannerManager scanManager;
	DetectorManager detectorManager;
	ServiceSuiteManager serviceSuiteManager;
	MessageHandler messageHandler;
	Map globalParam;
	Log log;
	

	/**
	 * Built with the controller, so it exists before init and is kept across reloads; init only
	 * stamps the node id and start date on it.
	 */
	BlackBoard board = new BlackBoard();

	/**
	 * The state stays NEW and the mode DEBUG until init reads the real mode from config.
	 */
	protected Controller() {
		status = STATUS_NEW;
		mode = MODE_DEBUG;
	}

	public static Controller getInstance() throws Exception {
		if (controller == null) {
			controller = new Controller();
		}
		return controller;
	}

	/**
	 * Order matters: logging comes first because every later step logs, config comes before
	 * anything that reads it, and the wrapper is built before the chain factories and managers
	 * receive it. If any step throws, status stays NEW, the exception reaches the caller and start
	 * will refuse to run.
	 */
	public void init() throws Exception {
		try {
			initLog();
			initConfig();
			initStorage();
			initOut();
			initWrapper();
			initChainFactory();
			initManager();
			initGlobalParam();
			setStatus(STATUS_READY);
			board.setNodeId(config.getRoot().getNodeId());
			this.mode = config.getRoot().getMode();
			this.viewOpen = config.getRoot().isViewOpen();
			board.setPlatformStartDate(new Date());
			message = "平台在["+board.platformStartDate+"]成功启动。"; 
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 更新所有的配置, 某项失败即停止后续更新*/
	public boolean reloadAll() {
		// The && chain short-circuits: if reloadScanners returns false, the services, messages and
		// params are not reloaded, and message holds the scanner error.
		if (reloadCore() && reloadFilters() && reloadScanners() && reloadServices() && reloadMessage() && reloadParam()) return true;
		return false;
	}
	
	/**
	 * 更新核心的配置*/
	public boolean reloadCore() {
		// Threads, timers and the queue are halted before the config swap. In finally the queue is
		// played again, and the threads and timers restarted if the platform is running, whether or
		// not the swap succeeds.
		threadManager.stopThread();
		serviceSuiteManager.stopTimer();
		detectorManager.stopTimer();
		queueMgr.pauseQueue();
		boolean result = false;
		try {
			config.reloadCore();
			mode = config.getRoot().getMode();
			this.viewOpen = config.getRoot().isViewOpen();
			queueMgr.setDef(config.getQueues());
			queueMgr.initConstant();
			initOut();
			threadManager.setDef(config.getThreads());
			// Config gives the async timeout in seconds and the manager takes milliseconds, so 30
			// becomes 30000, the same scaling initManager applies.
			serviceSuiteManager.setTimeout(config.getTimeout().getAsync()*1000);
			detectorManager.setMonitorsDef(config.getMonitors());
			result = true;
		} catch (Exception e) {
			message = "reloadCore()出现异常："+e.getMessage();
			log.warn(e.getMessage(), e);
			result = false;
		} finally {
			queueMgr.playQueue();
			if (STATUS_RUNNING.equals(status)) {
				threadManager.startThread();
				serviceSuiteManager.startTimer();
				detectorManager.startTimer();
			}
		}
		return result;
	} 

	/**
	 * 更新过滤器的配置*/
	public boolean reloadFilters() {
		// The queue is paused so the filter chains and the threads' cached filters are replaced
		// while no items are handed out; it is resumed in finally whether or not the reload works.
		queueMgr.pauseQueue();
		String oldMode = mode;
		mode = MODE_DEBUG;
		log.warn("强制切换成DEBUG模式...(看见此信息属正常情况)");
		boolean result = false;
		try {
			config.reloadFilters();
			ApplicationFilterChainFactory.clear();
			ApplicationFilterChainFactory filterChainFactory = ApplicationFilterChainFactory.getInstance();
			filterChainFactory.setFilters(config.getFilters());
			// The cached filter chains held by threads are dropped so they pick up the new
			// filters; the count returned is only logged.
			int clearNum = threadManager.clearFilterThread();
			log.debug("清除了" + clearNum + "个过滤线程的缓存");
			result = true;
		} catch (Exception e) {
			message = "reloadFilters()出现异常："+e.getMessage();
			log.warn(e.getMessage(), e);
			result = false;
		} finally {
			mode = oldMode;
			queueMgr.playQueue();
		}
		return result;
	}

	/**
	 * 更新扫描器的配置*/
	public boolean reloadScanners() {
		// Here the scanners are stopped instead of the queue being paused; they restart only if
		// the platform is RUNNING, so a reload while IDLE leaves them stopped.
		scanManager.stop();
		String oldMode = mode;
		mode = MODE_DEBUG;
		boolean result = false;
		try {
			config.reloadScanners();
			scanManager.setScanners(config.getScanners());
			result = true;
		} catch (Exception e) {
			message = "reloadScanners()出现异常："+e.getMessage();
			log.warn(e.getMessage(), e);
			result = false;
		} finally {
			mode = oldMode;
			if (STATUS_RUNNING.equals(status))
				scanManager.start();
		}
		return result;
	}

	/**
	 * 更新业务链的配置*/
	public boolean reloadServices() {
		// Same pause, force-DEBUG and restore pattern as reloadFilters, applied to the service
		// chain factory.
		queueMgr.pauseQueue();
		String oldMode = mode;
		mode = MODE_DEBUG;
		log.warn("强制切换成DEBUG模式...(看见此信息属正常情况)");
		boolean result = false;
		try {
			config.reloadServices();
			ApplicationChildChainFactory.clear();
			ApplicationChildChainFactory childChainFactory = ApplicationChildChainFactory.getInstance();
			childChainFactory.setServices(config.getServices());
			result = true;
		} catch (Exception e) {
			message = "reloadServices()出现异常："+e.getMessage();
			log.warn(e.getMessage(), e);
			result = false;
		} finally {
			mode = oldMode;
			queueMgr.playQueue();
		}
		return result;
	}
	
	/**
	 * 更新某个业务的配置*/
	public boolean reloadService(String serviceId) {
		// Only one service is reloaded in config, but the child chain factory is then rebuilt from
		// the full config.getServices() set.
		queueMgr.pauseQueue();
		String oldMode = mode;
		mode = MODE_DEBUG;
		log.warn("强制切换成DEBUG模式...(看见此信息属正常情况)");
		boolean result = false;
		try {
			config.reloadService(serviceId);
			ApplicationChildChainFactory.clear();
			ApplicationChildChainFactory childChainFactory = ApplicationChildChainFactory.getInstance();
			childChainFactory.setServices(config.getServices());
			result = true;
		} catch (Exception e) {
			message = "reloadServices()出现异常："+e.getMessage();
			log.warn(e.getMessage(), e);
			result = false;
		} finally {
			mode = oldMode;
			queueMgr.playQueue();
		}
		return result;
	}
	
	/**
	 * 更新某个业务中某个流程的配置*/
	public boolean reloadFlow(String serviceId, String flowId) {
		// Reloads one flow in config, then rebuilds the child chain factory from all services, as
		// reloadService does.
		queueMgr.pauseQueue();
		String oldMode = mode;
		mode = MODE_DEBUG;
		log.warn("强制切换成DEBUG模式...(看见此信息属正常情况)");
		boolean result = false;
		try {
			config.reloadFlow(serviceId, flowId);
			ApplicationChildChainFactory.clear();
			ApplicationChildChainFactory childChainFactory = ApplicationChildChainFactory.getInstance();
			childChainFactory.setServices(config.getServices());
			result = true;
		} catch (Exception e) {
			message = "reloadServices()出现异常："+e.getMessage();
			log.warn(e.getMessage(), e);
			result = false;
		} finally {
			mode = oldMode;
			queueMgr.playQueue();
		}
		return result;
	}
	
	/**
	 * 更新消息信息的配置*/
	public boolean reloadMessage() {
		// Pauses the queue but does not change the mode.
		queueMgr.pauseQueue();
		boolean result = false;
		try {
			config.reloadMessage();
			messageHandler.setMessages(config.getMessages());
			result = true;
		} catch (Exception e) {
			message = "reloadMessage()出现异常："+e.getMessage();
			log.warn(e.getMessage(), e);
			result = false;
		} finally {
			queueMgr.playQueue();
		}
		return result;
	}

	/**
	 * 更新全局参数*/
	public boolean reloadParam() {
		// No pause is needed because only the map reference is replaced; a non-String key would
		// throw ClassCastException in the cast below, which the catch turns into a false result.
		boolean result = false;
		try {
			config.reloadParam();
			globalParam = config.getParams();
			Iterator it = globalParam.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				log.debug("(key,value):(" + key + "," + globalParam.get(key)
						+ ")");
			}
			result = true;
		} catch (Exception e) {
			message = "reloadParam()出现异常："+e.getMessage();
			log.warn(e.getMessage(), e);
			result = false;
		}
		return result;
	}

	/**
	 * 启动日志模块*/
	void initLog() {
		// 日志系统需要最先启动
		this.logMgr = LogManager.getInstance();
		// Startup steps log through the init logger; the managers are given the platform logger
		// instead.
		this.log = logMgr.getLog_init();
	}

	/**
	 * 启动队列模块*/
	void initStorage() {
		this.queueMgr = QueueManager.getInstance();
		// Reads config.getQueues(), so initConfig must already have run.
		queueMgr.init(logMgr.getLog_init(), config.getQueues());
	}

	/**
	 * 启动配置模块*/
	void initConfig() throws Exception {
		this.config = ConfigFactory.createConfig(logMgr.getLog_init());
		config.init();
	}

	/**
	 * 启动输出模块(仅记录日志)
	 * */
	void initOut() {
		// Only logs; reloadCore calls it again after a core reload.
		log.info("┏ 初始化输出模块(1)");
		log.debug("┣  (1/1)Umop默认用户、终端 √");
		log.info("┗ ok");
	}

	/**
	 * 启动链工厂模块 */
	void initChainFactory() {
		log.info("┏ 初始化链工厂(2)");
		ApplicationFilterChainFactory filterChainFactory = ApplicationFilterChainFactory.getInstance();
		filterChainFactory.setFilters(config.getFilters());
		filterChainFactory.setLog(logMgr.getLog_platform());
		filterChainFactory.setLog4chain(logMgr.getLog_filter());
		log.debug("┣  (1/21)过滤链工厂 √");

		// The child factory is cleared before its instance is configured, the same sequence the
		// service reloads use; wrapper must already be set by initWrapper.
		ApplicationChildChainFactory.clear();
		ApplicationChildChainFactory childChainFactory = ApplicationChildChainFactory.getInstance();
		childChainFactory.setServices(config.getServices());
		childChainFactory.setWrapper(wrapper);
		childChainFactory.setLog(logMgr.getLog_platform());
		childChainFactory.setLog4chain(logMgr.getLog_service());
		log.debug("┣  (2/2)业务链工厂 √");

		log.info("┗ ok");
	}

	/**
	 * 启动控制类模块 */
	void initManager() {
		log.info("┏ 初始化各种管理器(5)");
		DefaultThreadManager tm = DefaultThreadManager.getInstance();
		tm.init(logMgr.getLog_platform(), config.getThreads(), config
				.getTimeout().getService() * 1000);
		this.threadManager = tm;
		log.debug("┣  (1/5)线程管理器 √");

		DefaultServiceSuiteManager ssm = DefaultServiceSuiteManager
				.getInstance();
		// The suite manager consumes the queue manager's service queue, so initStorage must run
		// before initManager.
		ssm.setServiceQueue(this.queueMgr.getServiceQueue());
		ssm.setTimeout(config.getTimeout().getAsync() * 1000);
		ssm.setLog(logMgr.getLog_platform());
		this.serviceSuiteManager = ssm;
		log.debug("┣  (2/5)业务套件管理器 √");

		ScannerManager sm = ScannerManager.getInstance(logMgr.getLog_scanner());
		sm.setScanners(config.getScanners());
		sm.setWrapper(wrapper);
		this.scanManager = sm;
		log.debug("┣  (3/5)扫描器管理器 √");

		// Unlike the other managers, which come from getInstance, the message handler is a new
		// object on each init.
		DefaultMessageHandler dmh = new DefaultMessageHandler();
		dmh.setLog(logMgr.getLog_platform());
		dmh.setMessages(config.getMessages());
		this.messageHandler = dmh;
		log.debug("┣  (4/5)信息处理器 √");

		DetectorManager dm = DetectorManager.getInstance();
		dm.init(logMgr.getLog_platform(), config.getMonitors());
		this.detectorManager = dm;
		log.debug("┣  (5/5)探测管理器 √");

		log.info("┗ ok");
	}

	/**
	 * 启动包装器模块 */
	void initWrapper() {
		log.info("┏ 初始化包装器(0)");
		this.wrapper = new DefaultWrapper(this);
		log.info("┗ ok");
	}

	/**
	 * 装配全局参数 */
	void initGlobalParam() {
		log.info("┏ 初始化全局参数(0)");
		// globalParam refers to the map from config directly, and the loop below only logs each
		// pair.
		globalParam = config.getParams();
		Iterator it = globalParam.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			log.debug("(key,value):(" + key + "," + globalParam.get(key) + ")");
		}
		log.info("┗ ok");
	}

	/**
	 * 切换系统模式,分debug和运行模式*/
	public String switchMode() {
		// Any mode other than FASTER, including null, switches to FASTER.
		if (MODE_FASTER.equals(this.mode)) {
			this.mode = MODE_DEBUG;
		} else {
			this.mode = MODE_FASTER;
		}
		return this.mode;
	}
	
	/**
	 * 切换系统是否开观察台*/
	public boolean switchViewOpen() {
		if (this.viewOpen) {
			this.viewOpen = false;
		} else {
			this.viewOpen = true;
		}
		return this.viewOpen;
	}

	/**
	 * 启动平台,所有组件的启动使用该方法 */
	public boolean start() {
		// Only READY or IDLE may start, so start before init finishes, or a second start while
		// RUNNING, returns false and explains why in message.
		if (!STATUS_READY.equals(this.status) && !STATUS_IDLE.equals(this.status)) {
			StringBuffer mes = new StringBuffer();
			mes.append("Ready/Idle状态才能做start()操作！\n");
			mes.append("当前状态是:"+status);
			this.message = mes.toString();
			return false;
		}
		PrintUtil.printDateStamp(log, "start()");
		setStatus(STATUS_RUNNING);
		// The thread manager gets the wrapper before its threads start.
		threadManager.setWrapper(this.wrapper);
		threadManager.startThread();
		serviceSuiteManager.startTimer();
		scanManager.start();
		detectorManager.startTimer();
		return true;
	}

	/**
	 * 停止平台,所有组件的停止使用该方法 */
	public boolean stop() {
		// Runs from any status and always returns true; the service suite manager is not called
		// here, unlike in start and reloadCore.
		PrintUtil.printDateStamp(log, "stop()");
		setStatus(STATUS_IDLE);
		threadManager.stopThread();
		scanManager.stop();
		detectorManager.stopTimer();
		return true;
	}

	/**
	 * 暂停平台然后启动平台 */
	public boolean restart() {
		// stop always returns true and leaves status IDLE, so start is always attempted and passes
		// its status check.
		boolean res = stop();
		if (!res)
			return res;
		res = start();
		return res;
	}

	public ThreadManager getThreadManager() {
		return threadManager;
	}

	public void setThreadManager(ThreadManager threadManager) {
		this.threadManager = threadManager;
	}

	public ServiceSuiteManager getServiceSuiteManager() {
		return serviceSuiteManager;
	}

	public void setServiceSuiteManager(ServiceSuiteManager serviceSuiteManager) {
		this.serviceSuiteManager = serviceSuiteManager;
	}

	public Wrapper getWrapper() {
		return wrapper;
	}

	public void setWrapper(Wrapper wrapper) {
		this.wrapper = wrapper;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public BlackBoard getBoard() {
		return board;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	public LogManager getLogMgr() {
		return logMgr;
	}

	public void setLogMgr(LogManager logMgr) {
		this.logMgr = logMgr;
	}

	public QueueManager getQueueMgr() {
		return queueMgr;
	}

	public void setQueueMgr(QueueManager queueMgr) {
		this.queueMgr = queueMgr;
	}

	public ScannerManager getScanManager() {
		return scanManager;
	}

	public void setScanManager(ScannerManager scanManager) {
		this.scanManager = scanManager;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public void setBoard(BlackBoard board) {
		this.board = board;
	}

	public MessageHandler getMessageHandler() {
		return messageHandler;
	}

	public void setMessageHandler(MessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	public void setViewOpen(boolean viewOpen) {
		this.viewOpen = viewOpen;
	}

	/**
	 * 用于提示. */
	public boolean isFilterExist() {
		// True when at least one filter is configured.
		if (config.getFilters().size() > 0)
			return true;
		else
			return false;
	}

	public String getNodeId() {
		// Reads the live config each call, so after reloadCore this can differ from the node id
		// stored on the board at init.
		return config.getRoot().getNodeId();
	}

	public boolean getViewOpen() {
		return viewOpen;
	}

	public String getRootPath() {
		// Each path comes from the PathManager instance obtained with this controller's log.
		return PathManager.getInstance(log).getRoot();
	}

	public String getResourcePath() {
		return PathManager.getInstance(log).getResource();
	}

	public String getOutputPath() {
		return PathManager.getInstance(log).getOutput();
	}


	public void setGlobalParam(Map globalParam) {
		this.globalParam = globalParam;
	}

	/**
	 * Returns the same map the controller holds, not a copy.
	 */
	public Map getGlobalParam() {
		return globalParam;
	}

}
