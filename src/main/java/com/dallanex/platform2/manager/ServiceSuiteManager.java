/*
 * Contract for keeping ServiceSuite entries by id in a FifoMapInf cache. cache stores a context
 * and chain under an id, active and remove hand the suite back, and a timer with a settable
 * timeout is started and stopped through it.
 */
package com.dallanex.platform2.manager;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.Chain;

public interface ServiceSuiteManager {

	public void cache(String id, DataContext context, Chain chain);

	public ServiceSuite active(String id);
	
	public ServiceSuite remove(String id);

	public int getCacheSize();

	public void printKeys();

	public FifoMapInf getCache();

	public void setCache(FifoMapInf cache);
	
	public void startTimer();

	public void stopTimer();

	public void setTimeout(int timeout);
}
