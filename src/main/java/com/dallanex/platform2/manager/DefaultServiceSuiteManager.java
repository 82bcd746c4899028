/*
 * Parks service suites (id, data context, chain) in a FIFO map keyed by id until active or remove
 * takes them out. A timer task calls removeOvertimeServiceSuite every _period milliseconds. That
 * method pops suites older than timeout from the head of the map, marks their contexts as timeout
 * with the chain attached, and pushes them to the front of serviceQueue. log, serviceQueue and
 * timeout arrive only through setters, so set them before startTimer or active is used. The cache,
 * active and remove calls lock on the cache object.
 */
package com.dallanex.platform2.manager;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.queue.MessageQueue;
import com.dallanex.platform2.service.Chain;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;

public class DefaultServiceSuiteManager implements ServiceSuiteManager {
	FifoMapInf cache;
	Timer timer;
	/**
	 * Period in milliseconds handed to Timer.schedule.
	 */
	static final int _period = 10000;// 10s
	Log log;
	int timeout;

	MessageQueue serviceQueue;

	DefaultServiceSuiteManager() {
		init();
	}

	private static DefaultServiceSuiteManager manager;

	/**
	 * The first call creates the instance and later calls return that same object.
	 */
	public static DefaultServiceSuiteManager getInstance() {
		if (manager == null)
			manager = new DefaultServiceSuiteManager();
		return manager;
	}

	void init() {
		cache = new FifoMap();	
	}

	/** 开始服务套件管理线程. */
	public void startTimer() {
		// Cancelling the old timer first means a restart does not leave two scanning tasks
		// running.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		ScanOvertimeServiceSuite soss = new ScanOvertimeServiceSuite(this);
		// The first scan runs at once (delay 0) and then repeats every _period ms.
		timer.schedule(soss, 0, _period);
	}

	/** 停止服务套件管理线程. */
	public void stopTimer() {
		if (timer != null)
			timer.cancel();
	}

	/** 缓存服务套件 txid+datacontext+chain. */
	public void cache(String id, DataContext dc, Chain chain) {
		synchronized (cache) {
			ServiceSuite suite = new ServiceSuite();
			suite.setId(id);
			suite.setContext(dc);
			suite.setChain(chain);
			// Putting an id that is already cached replaces the suite and moves the id to the tail
			// with a new timestamp, which restarts its timeout.
			cache.put(id, suite);
		}		
	}

	/** 激活服务套件: 从缓存中取出并返回, 没有则返回null. */
	public ServiceSuite active(String id) {
		synchronized (cache) {
			// Removing on activation means each suite can be activated once; a later active call
			// or the timeout scan finds nothing.
			Object obj = cache.remove(id);
			if (obj == null) {
				log.info("█ 激活时没发现业务套件:" + id);
				return null;
			}
			log.info("█ 激活业务套件:" + id);
			return (ServiceSuite) obj;
		}
	}

	/** 删除服务套件. */
	public ServiceSuite remove(String id) {
		synchronized (cache) {
			ServiceSuite suite =  (ServiceSuite) cache.remove(id);
			if (suite == null) {
				return null;// 没找到说明已经被其他线程处理了或者是已经处理完毕
			} else {
				return suite;
			}
		}

	}
	
	private boolean isRemoving = false;
	/** 删除超时的服务套件 并且推送给服务队列第一个位置. */
	public void removeOvertimeServiceSuite() {
		// Skips this run while an earlier call is still draining timed-out suites.
		if(isRemoving)return;
		isRemoving = true;
		Object obj = null;
		// removeTimeout checks only the head, and entries are kept oldest first, so the loop stops
		// at the first fresh one. For example, with timeout 30000, a head cached 35 s ago is taken
		// and a next one cached 20 s ago ends the loop.
		while((obj=cache.removeTimeout(timeout))!=null){
			ServiceSuite ss = (ServiceSuite) obj;
			log.info("█ 业务套件超时:" + ss.getId());
			Chain chain = ss.getChain();
			DataContext dc = ss.getContext();
			dc.setType(DataContext.TYPE_TIMEOUT);// 超时类型CONTEXT
			dc.setTimeoutChain(chain);// 任务套件 目标交付超时服务链
			// Placing it first lets the timeout chain run before messages already waiting in the
			// queue.
			serviceQueue.push2First(dc);
		}
		isRemoving = false;
	}

	public void printKeys() {
		log.debug(cache);
	}

	public int getCacheSize() {
		return cache.size();
	}

	public FifoMapInf getCache() {
		return cache;
	}

	public void setCache(FifoMapInf map) {
		this.cache = map;
	}

	public MessageQueue getServiceQueue() {
		return serviceQueue;
	}

	public void setServiceQueue(MessageQueue serviceQueue) {
		this.serviceQueue = serviceQueue;
	}

	class ScanOvertimeServiceSuite extends TimerTask {
		int period;// 10s
		DefaultServiceSuiteManager manager;

		public ScanOvertimeServiceSuite(DefaultServiceSuiteManager manager) {
			this.manager = manager;
			this.period = _period;
		}

		public void run() {
			manager.removeOvertimeServiceSuite();
		}

		public int getPeriod() {
			return period;
		}

		public void setPeriod(int period) {
			this.period = period;
		}
	}

	
	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

}
