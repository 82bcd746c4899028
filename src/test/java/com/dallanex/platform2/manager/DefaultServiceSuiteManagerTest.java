package com.dallanex.platform2.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The timeout scan against a suite cached again under the same id while the scan runs.
 */
public class DefaultServiceSuiteManagerTest {

	@Test
	public void suiteCachedAgainDuringTheScanStays() throws Exception {
		DefaultServiceSuiteManager manager = new DefaultServiceSuiteManager();
		manager.setTimeout(10000);
		// The cached node is then backdated by 60 seconds, past the 10000 ms timeout.
		manager.cache("T1", null, null);
		((FifoMap.KNode) ((FifoMap) manager.getCache()).getList().get(0)).m_time -= 60000;
		Thread scan = new Thread(manager::removeOvertimeServiceSuite);
		// The scan blocks on the cache lock while the same id is cached again, and the new entry
		// must survive the scan.
		synchronized (manager.getCache()) {
			scan.start();
			while (scan.getState() != Thread.State.BLOCKED) {
				Thread.yield();
			}
			manager.cache("T1", null, null);
		}
		scan.join();
		assertEquals(1, manager.getCacheSize());
	}
}
