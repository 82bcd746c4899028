/*
 * Contract for running worker threads in six pools (in, filter, service, out, monitor and other),
 * each exposed as a ThreadList along with its size. A Wrapper and a ThreadsDef are supplied
 * through setters, and startThread and stopThread switch the threads as a whole. Every pool except
 * in can grow or shrink by a given count, and all six can be cleared. removeThread takes out one
 * given AbstractRunnableService.
 */
package com.dallanex.platform2.manager;

import com.dallanex.platform2.config.core.ThreadsDef;
import com.dallanex.platform2.controller.ThreadList;
import com.dallanex.platform2.controller.Wrapper;
import com.dallanex.platform2.service.AbstractRunnableService;

public interface ThreadManager {

	public void setWrapper(Wrapper wrapper);

	public void setDef(ThreadsDef def);

	public boolean startThread();

	public boolean stopThread();

	public int addFilterThread(int number);

	public int addServiceThread(int number);

	public int addOutThread(int number);

	public int addMonitorThread(int number);

	public int addOtherThread(int number);

	public int clearInThread();

	public int clearFilterThread();

	public int clearServiceThread();

	public int clearOutThread();

	public int clearMonitorThread();

	public int clearOtherThread();

	public int removeFilterThread(int number);

	public int removeServiceThread(int number);

	public int removeOutThread(int number);

	public int removeMonitorThread(int number);

	public int removeOtherThread(int number);

	public boolean removeThread(AbstractRunnableService svcThread);

	public ThreadList getInPool();

	public ThreadList getFilterPool();

	public ThreadList getServicePool();

	public ThreadList getOutPool();

	public ThreadList getMonitorPool();

	public ThreadList getOtherPool();
	
	public int getInPoolSize();

	public int getFilterPoolSize();

	public int getServicePoolSize();

	public int getOutPoolSize();

	public int getMonitorPoolSize();

	public int getOtherPoolSize();
}
