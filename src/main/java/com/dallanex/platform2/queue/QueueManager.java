/*
 * Keeps one process-wide set of six named message queues (in, filter, service, out, monitor,
 * other) and the settings they share. init must come first. It stores the log and the queue
 * definition, copies the definition's limits into MessageQueue's static fields, and only then
 * builds the queues. Last, it registers a hook that is initialized at once and run again at JVM
 * shutdown. pauseQueue and playQueue turn popping off or on for all six queues together, while the
 * getters and setters let other code reach or swap single queues.
 */
package com.dallanex.platform2.queue;

import com.dallanex.platform2.config.core.QueuesDef;
import com.dallanex.platform2.controller.Hook;

import org.apache.commons.logging.Log;

public class QueueManager {
	Log log;
	QueuesDef def;
	MessageQueue inQueue; // 接入队列
	MessageQueue filterQueue; // 过滤器队列
	MessageQueue serviceQueue; // 业务队列
	MessageQueue outQueue; // 发送队列
	MessageQueue monitorQueue; // 运维监控队列
	MessageQueue otherQueue; // 其它队列

	/**
	 * Created lazily by getInstance and returned to every caller afterwards.
	 */
	private static QueueManager queueuMgr;

	private QueueManager() {
	}

	public static QueueManager getInstance() {
		if (queueuMgr == null) {
			queueuMgr = new QueueManager();
		}
		return queueuMgr;
	}

	/**
	 * Call this before anything else, since log, def and the six queue fields stay null until it
	 * runs; the constants are applied before any queue is constructed.
	 */
	public void init(Log log, QueuesDef def) {
		this.log = log;
		this.def = def;

		initConstant();
		initQueue();
	}

	/**
	 * 开启队列
	 */

	public void initQueue() {
		this.log.info("┏ 初始化存储服务(7)");
		// Calling initQueue again replaces all six queues with new objects and registers one more
		// hook.
		this.inQueue = new MessageQueue("Q#in", this.log);
		this.log.debug("┣  (1/7)接入队列 √");
		this.filterQueue = new MessageQueue("Q#filter", this.log);
		this.log.debug("┣  (2/7)过滤器队列 √");
		this.serviceQueue = new MessageQueue("Q#service", this.log);
		this.log.debug("┣  (3/7)业务队列 √");
		this.outQueue = new MessageQueue("Q#out", this.log);
		this.log.debug("┣  (4/7)发送队列 √");
		this.monitorQueue = new MessageQueue("Q#monitor", this.log);
		this.log.debug("┣  (5/7)运维监控队列 √");
		this.otherQueue = new MessageQueue("Q#other", this.log);
		this.log.debug("┣  (6/7)其它队列 √");
		// Runs only after all six queues are assigned, because the hook is handed this manager.
		regHook();
		this.log.debug("┣  (7/7)注册钩子 √");
		this.log.info("┗ ok");
	}

	public void initConstant() {
		this.log.info("┏ 初始化存储常量(3)");
		// These are static fields, so the values apply to every MessageQueue, not only the six
		// built here.
		MessageQueue.MAX_SIZE = this.def.getMax_size();
		this.log.debug("┣  (1/3)设置队列最大尺寸：" + this.def.getMax_size() + " √");
		// The definition gives seconds and the field holds milliseconds, so pop_waiting 5 becomes
		// POP_WAITING 5000; work_delay is converted the same way below.
		MessageQueue.POP_WAITING = this.def.getPop_waiting() * 1000;
		this.log.debug("┣  (2/3)设置队列弹出超时（秒）：" + this.def.getPop_waiting()
				+ " √");
		MessageQueue.WORK_DELAY = this.def.getWork_delay() * 1000;
		this.log.debug("┣  (3/3)设置队列弹出超时（秒）：" + this.def.getWork_delay()
				+ " √");
		this.log.info("┗ ok");
	}

	void regHook() {
		this.log.info("  ┏ 注册队列钩子服务(2)");
		Hook hook = new QueueHook(this.log, this);
		// 触发初始化
		hook.onInit();
		this.log.debug("  ┣  (1/2)触发init() √");
		// 注册关闭钩子
		Runtime.getRuntime().addShutdownHook((Thread) hook);
		this.log.debug("  ┣  (2/2)注册shutdown钩子 √");
		this.log.info("  ┗ ok");
	}

	/**
	 * Turns popping off on all six queues and always returns true; playQueue turns it back on the
	 * same way.
	 */
	public boolean pauseQueue() {
		this.inQueue.setCanPopUp(false);
		this.filterQueue.setCanPopUp(false);
		this.serviceQueue.setCanPopUp(false);
		this.outQueue.setCanPopUp(false);
		this.monitorQueue.setCanPopUp(false);
		this.otherQueue.setCanPopUp(false);
		this.log.warn("队列停止弹出请求...");
		return true;
	}

	public boolean playQueue() {
		this.inQueue.setCanPopUp(true);
		this.filterQueue.setCanPopUp(true);
		this.serviceQueue.setCanPopUp(true);
		this.outQueue.setCanPopUp(true);
		this.monitorQueue.setCanPopUp(true);
		this.otherQueue.setCanPopUp(true);
		this.log.warn("队列恢复弹出请求...");
		return true;
	}

	public QueuesDef getDef() {
		return this.def;
	}

	public void setDef(QueuesDef def) {
		this.def = def;
	}

	public Log getLog() {
		return this.log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public MessageQueue getInQueue() {
		return this.inQueue;
	}

	public void setInQueue(MessageQueue inQueue) {
		this.inQueue = inQueue;
	}

	public MessageQueue getFilterQueue() {
		return this.filterQueue;
	}

	public void setFilterQueue(MessageQueue filterQueue) {
		this.filterQueue = filterQueue;
	}

	public MessageQueue getServiceQueue() {
		return this.serviceQueue;
	}

	public void setServiceQueue(MessageQueue serviceQueue) {
		this.serviceQueue = serviceQueue;
	}

	public MessageQueue getOutQueue() {
		return this.outQueue;
	}

	public void setOutQueue(MessageQueue outQueue) {
		this.outQueue = outQueue;
	}

	public MessageQueue getMonitorQueue() {
		return this.monitorQueue;
	}

	public void setMonitorQueue(MessageQueue monitorQueue) {
		this.monitorQueue = monitorQueue;
	}

	public MessageQueue getOtherQueue() {
		return this.otherQueue;
	}

	public void setOtherQueue(MessageQueue otherQueue) {
		this.otherQueue = otherQueue;
	}

	/**
	 * Reports the definition's values as configured, in seconds rather than the milliseconds
	 * stored in MessageQueue; for example 1000, 5 and 1 give
	 * "[最大容量=1000(个)][弹出等待=5(秒)][工作延迟=1(秒)]".
	 */
	public String getQueuesDef() {
		StringBuffer sb = new StringBuffer();
		sb.append("[最大容量=" + this.def.getMax_size() + "(个)]");
		sb.append("[弹出等待=" + this.def.getPop_waiting() + "(秒)]");
		sb.append("[工作延迟=" + this.def.getWork_delay() + "(秒)]");
		return sb.toString();
	}
}
