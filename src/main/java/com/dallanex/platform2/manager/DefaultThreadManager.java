/*
 * Keeps six named thread lists (in, filter, service, out, monitor, other) of
 * AbstractRunnableService workers, and grows or shrinks each one within limits taken from
 * ThreadsDef. init must run first because it creates the lists. startThread also needs a wrapper
 * from setWrapper; it sets static limits on AbstractRunnableService and starts init_num threads
 * for each pool except the in pool, which nothing here fills. Each addition is capped by the
 * pool's max_num and by the sum limit over all six pools. Removals stop at init_num and take the
 * lowest-indexed threads first. stopThread clears the monitor workers, resets a static tag, then
 * flags every worker to stop and empties each list.
 */
package com.dallanex.platform2.manager;

import com.dallanex.platform2.config.core.ThreadDef;
import com.dallanex.platform2.config.core.ThreadsDef;
import com.dallanex.platform2.controller.ThreadList;
import com.dallanex.platform2.controller.Wrapper;
import com.dallanex.platform2.service.AbstractRunnableService;
import com.dallanex.platform2.service.BusiServiceImpl;
import com.dallanex.platform2.service.FilterServiceImpl;
import com.dallanex.platform2.service.MonitorServiceImpl;
import com.dallanex.platform2.service.OtherServiceImpl;
import com.dallanex.platform2.service.OutServiceImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;

public class DefaultThreadManager implements ThreadManager {
	ThreadList inPool;
	ThreadList filterPool;
	ThreadList servicePool;
	ThreadList outPool;
	ThreadList monitorPool;
	ThreadList otherPool;
	Log log;
	ThreadsDef def;
	Wrapper wrapper;
	/**
	 * Copied into AbstractRunnableService.SERVICETIMEOUTPERIOD when startThread runs.
	 */
	private int serviceTimeout = 0;

	private DefaultThreadManager() {

	}

	private static DefaultThreadManager manager;

	/**
	 * The first call creates the manager; init must still be called on it before the pools exist.
	 */
	public static DefaultThreadManager getInstance() {
		if (manager == null)
			manager = new DefaultThreadManager();
		return manager;
	}

	public void init(Log log, ThreadsDef def,int serviceTimeout) {
		this.log = log;
		this.def = def;
		this.serviceTimeout = serviceTimeout;
		// " IN" is padded to three characters like the other pool names.
		inPool = new ThreadList(" IN");
		filterPool = new ThreadList("FIL");
		servicePool = new ThreadList("SER");
		outPool = new ThreadList("OUT");
		monitorPool = new ThreadList("MON");
		otherPool = new ThreadList("OTH");
	}

	public boolean startThread() {
		// Without a wrapper no thread is started and false is returned.
		if (wrapper == null)
			return false;
		// These statics are shared by every worker and are set before any thread starts, so new
		// threads see them.
		AbstractRunnableService.MAX_COUNTER = def
				.getThread_handle_unit_limit();
		AbstractRunnableService.SERVICETIMEOUTPERIOD = this.serviceTimeout;

		addFilterThread(this.def.getFilter().getInit_num());

		addServiceThread(this.def.getService().getInit_num());

		addOutThread(this.def.getOut().getInit_num());

		addMonitorThread(this.def.getMonitor().getInit_num());

		addOtherThread(this.def.getOther().getInit_num());

		return true;
	}

	public boolean stopThread() {
		clearMonitorThread();
		AbstractRunnableService.clearMainInstanceTag();
		clearPool(inPool);
		clearPool(filterPool);
		clearPool(servicePool);
		clearPool(outPool);
		clearPool(monitorPool);
		clearPool(otherPool);
		return true;
	}

	/**
	 * setStop only flags each worker; the method does not wait for threads to finish before
	 * clearing the list.
	 */
	void clearPool(ThreadList pool) {
		int size = pool.size();
		for (int i = 0; i < size; i++) {
			AbstractRunnableService run = (AbstractRunnableService) pool.get(i);
			run.setStop(true);
		}
		pool.clear();
	}

	/**
	 * Pools are chosen by exact class, so a subclass instance or an in-pool worker returns false.
	 * The worker is flagged to stop even when no pool matches.
	 */
	public boolean removeThread(AbstractRunnableService ars) {
		ars.setStop(true);
		if (FilterServiceImpl.class.equals(ars.getClass())) {
			return filterPool.remove(ars);
		}
		if (BusiServiceImpl.class.equals(ars.getClass())) {
			return servicePool.remove(ars);
		}
		if (OutServiceImpl.class.equals(ars.getClass())) {
			return outPool.remove(ars);
		}
		if (MonitorServiceImpl.class.equals(ars.getClass())) {
			return monitorPool.remove(ars);
		}
		if (OtherServiceImpl.class.equals(ars.getClass())) {
			return otherPool.remove(ars);
		}
		return false;
	}

	/**
	 * 计算到增加的线程数量
	 * 
	 * @param wanted
	 *            希望增加的数量
	 * @param num
	 *            当前数量
	 * @param numLimit
	 *            最大数量
	 * @return int 实际增加的数量 0 表示不能再增加
	 */
	public int computeActuallyIncreasedNum(int wanted, int num, int numLimit) {
		// Takes the smallest of wanted, the room left in this pool and the room left under the
		// overall sum limit. For example, wanted 5, num 3 and numLimit 6 give budget 3; with 18
		// threads in all and a sum limit of 20, totalQuota is 2, so 2 are added. A negative result
		// makes the callers' add loops start nothing.
		int quota = numLimit - num;
		int budget = wanted < quota ? wanted : quota;
		int sum = getTotalNum();
		int sumLimit = this.def.getThreads_num_sum_limit();
		int totalQuota = sumLimit - sum;
		int actual = budget < totalQuota ? budget : totalQuota;
		return actual;
	}

	protected int getTotalNum() {
		int sum = inPool.size() + filterPool.size() + servicePool.size()
				+ outPool.size() + monitorPool.size() + otherPool.size();
		return sum;
	}

	protected int computeActuallyReducedNum(int wanted, int curr, int init) {
		int actual = 0;
		// Removes wanted threads only if more than init would remain; otherwise it removes down to
		// exactly init. For example, with curr 8 and init 3, wanted 4 gives 4, while wanted 6
		// leaves 2, which is not above 3, so 8 - 3 = 5 are removed.
		if ((curr - wanted) > init) {
			actual = wanted;
		} else {
			actual = curr - init;
		}
		return actual;
	}

	public int addFilterThread(int wanted) {
		int curr = filterPool.size();// 当前数量
		int max = this.def.getFilter().getMax_num();// 最大数量
		int actual = computeActuallyIncreasedNum(wanted, curr, max);// 当前实际增加
		int r = 0;
		// Counts down from actual; each worker gets the pool's next name and is started before it
		// is added to the list.
		while (actual-- > 0) {
			FilterServiceImpl fsi = new FilterServiceImpl(filterPool.getNextName(), wrapper);
			fsi.start();
			filterPool.add(fsi);
			r++;
		}
		return r;
	}

	public int removeFilterThread(int wanted) {
		int init = this.def.getFilter().getInit_num();// 初始最小数量
		int curr = filterPool.size();// 当前数量
		int actual = this.computeActuallyReducedNum(wanted, curr, init);
		List removeObjs = new ArrayList();
		// Takes workers from index 0 upward, the earliest added still in the list.
		for (int i = 0; i < actual; i++) {
			FilterServiceImpl fsi = (FilterServiceImpl) filterPool.get(i);
			fsi.setStop(true);
			removeObjs.add(fsi);
		}
		// Removing after the loop keeps indexes from shifting while the workers are being picked.
		filterPool.removeAll(removeObjs);
		return actual;
	}

	public int addServiceThread(int wanted) {
		int curr = servicePool.size();// 当前数量
		int max = this.def.getService().getMax_num();// 最大数量
		int actual = computeActuallyIncreasedNum(wanted, curr, max);// 当前实际增加
		int r = 0;
		while (actual-- > 0) {
			BusiServiceImpl si = new BusiServiceImpl(servicePool.getNextName(), wrapper);
			log.info("新建服务线程,Id[" + si.getId() + "]");
			si.start();
			servicePool.add(si);
			r++;
		}
		return r;
	}

	public int removeServiceThread(int wanted) {
		int init = this.def.getService().getInit_num();// 初始最小数量
		int curr = servicePool.size();// 当前数量
		int actual = this.computeActuallyReducedNum(wanted, curr, init);
		List removeObjs = new ArrayList();
		for (int i = 0; i < actual; i++) {
			BusiServiceImpl si = (BusiServiceImpl) servicePool.get(i);
			si.setStop(true);
			removeObjs.add(si);
		}
		servicePool.removeAll(removeObjs);
		return actual;
	}

	public int addOutThread(int wanted) {
		int curr = outPool.size();// 当前数量
		int max = this.def.getOut().getMax_num();// 最大数量
		int actual = computeActuallyIncreasedNum(wanted, curr, max);// 当前实际增加
		int r = 0;
		while (actual-- > 0) {
			OutServiceImpl rsi = new OutServiceImpl(outPool.getNextName(), wrapper);
			log.info("新建响应线程,Id[" + rsi.getId() + "]");
			rsi.start();
			outPool.add(rsi);
			r++;
		}
		return r;
	}

	public int removeOutThread(int wanted) {
		int init = this.def.getOut().getInit_num();// 初始最小数量
		int curr = outPool.size();// 当前数量
		int actual = this.computeActuallyReducedNum(wanted, curr, init);
		List removeObjs = new ArrayList();
		for (int i = 0; i < actual; i++) {
			OutServiceImpl ri = (OutServiceImpl) outPool.get(i);
			ri.setStop(true);
			removeObjs.add(ri);
		}
		outPool.removeAll(removeObjs);
		return actual;
	}

	public int addMonitorThread(int wanted) {
		int curr = monitorPool.size();// 当前数量
		int max = this.def.getMonitor().getMax_num();// 最大数量
		int actual = computeActuallyIncreasedNum(wanted, curr, max);// 当前实际增加
		int r = 0;
		while (actual-- > 0) {
			String name = monitorPool.getNextName();
			MonitorServiceImpl msi = new MonitorServiceImpl(name, wrapper);
			msi.start();
			monitorPool.add(msi);
			r++;
		}
		return r;
	}

	public int removeMonitorThread(int wanted) {
		int init = this.def.getMonitor().getInit_num();// 初始最小数量
		int curr = monitorPool.size();// 当前数量
		int actual = this.computeActuallyReducedNum(wanted, curr, init);
		List removeObjs = new ArrayList();
		for (int i = 0; i < actual; i++) {
			MonitorServiceImpl msi = (MonitorServiceImpl) monitorPool.get(i);
			msi.setStop(true);
			removeObjs.add(msi);
		}
		monitorPool.removeAll(removeObjs);
		return actual;
	}

	public int addOtherThread(int wanted) {
		int curr = otherPool.size();// 当前数量
		int max = this.def.getOther().getMax_num();// 最大数量
		int actual = computeActuallyIncreasedNum(wanted, curr, max);// 当前实际增加
		int r = 0;
		while (actual-- > 0) {
			String name = otherPool.getNextName();
			OtherServiceImpl osi = new OtherServiceImpl(name, wrapper);
			osi.start();
			otherPool.add(osi);
			r++;
		}
		return r;
	}

	public int removeOtherThread(int wanted) {
		int init = this.def.getOther().getInit_num();// 初始最小数量
		int curr = otherPool.size();// 当前数量
		int actual = this.computeActuallyReducedNum(wanted, curr, init);
		List removeObjs = new ArrayList();
		for (int i = 0; i < actual; i++) {
			OtherServiceImpl osi = (OtherServiceImpl) otherPool.get(i);
			osi.setStop(true);
			removeObjs.add(osi);
		}
		otherPool.removeAll(removeObjs);
		return actual;
	}

	/**
	 * Calls clear() on every worker but leaves them in the list, so the returned count is the
	 * unchanged pool size.
	 */
	protected int clearThread(List pool) {
		for (int i = 0; i < pool.size(); i++) {
			AbstractRunnableService ars = (AbstractRunnableService) pool.get(i);
			ars.clear();
		}
		return pool.size();
	}

	public int clearFilterThread() {
		return clearThread(filterPool);
	}

	public int clearInThread() {
		return clearThread(inPool);
	}

	/**
	 * stopThread calls this before stopping the pools, so monitor workers are cleared first.
	 */
	public int clearMonitorThread() {
		return clearThread(monitorPool);
	}

	public int clearOtherThread() {
		return clearThread(otherPool);
	}

	public int clearOutThread() {
		return clearThread(outPool);
	}

	public int clearServiceThread() {
		return clearThread(servicePool);
	}

	public int getInPoolSize() {
		return this.inPool.size();
	}

	public int getFilterPoolSize() {
		return this.filterPool.size();
	}

	public int getServicePoolSize() {
		return this.servicePool.size();
	}

	public int getOutPoolSize() {
		return this.outPool.size();
	}

	public int getMonitorPoolSize() {
		return this.monitorPool.size();
	}

	public int getOtherPoolSize() {
		return this.otherPool.size();
	}

	public ThreadList getFilterPool() {
		return filterPool;
	}

	public void setFilterPool(ThreadList filterPool) {
		this.filterPool = filterPool;
	}

	public ThreadList getInPool() {
		return inPool;
	}

	public void setInPool(ThreadList inPool) {
		this.inPool = inPool;
	}

	public ThreadList getMonitorPool() {
		return monitorPool;
	}

	public void setMonitorPool(ThreadList monitorPool) {
		this.monitorPool = monitorPool;
	}

	public ThreadList getOtherPool() {
		return otherPool;
	}

	public void setOtherPool(ThreadList otherPool) {
		this.otherPool = otherPool;
	}

	public ThreadList getOutPool() {
		return outPool;
	}

	public void setOutPool(ThreadList outPool) {
		this.outPool = outPool;
	}

	public ThreadList getServicePool() {
		return servicePool;
	}

	public void setServicePool(ThreadList servicePool) {
		this.servicePool = servicePool;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public Wrapper getWrapper() {
		return wrapper;
	}

	public void setWrapper(Wrapper wrapper) {
		this.wrapper = wrapper;
	}

	public ThreadsDef getDef() {
		return def;
	}

	public void setDef(ThreadsDef def) {
		this.def = def;
	}

	public ThreadDef getInDef() {
		return def.getIn();
	}

	public ThreadDef getFilterDef() {
		return def.getFilter();
	}

	public ThreadDef getServiceDef() {
		return def.getService();
	}

	public ThreadDef getOutDef() {
		return def.getOut();
	}

	public ThreadDef getOtherDef() {
		return def.getOther();
	}

	public ThreadDef getMonitorDef() {
		return def.getMonitor();
	}

	/**
	 * Builds a short summary of the per-thread handling limit and the overall thread limit.
	 */
	public String getThreadsDef() {
		StringBuffer sb = new StringBuffer();
		sb.append("[生命周期=").append(def.getThread_handle_unit_limit()).append("(笔)]");
		sb.append("[线程最多=").append(def.getThreads_num_sum_limit()).append("(个)]");
		return sb.toString();
	}
}
