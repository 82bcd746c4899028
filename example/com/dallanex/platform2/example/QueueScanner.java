package com.dallanex.platform2.example;

import com.dallanex.platform2.scan.AbstractScanner;

/**
 * Example scanner: each run logs the sizes of the queues, the number of service threads and the cache
 * of requests waiting for their answers.
 */
public class QueueScanner extends AbstractScanner {
	public void doAfterScan() {
		// One log line per run; the sizes are read one after another, so they are not a single
		// consistent snapshot.
		log.info("queues in/filter/service/out/monitor/other=" + inQueue.size() + "/" + filterQueue.size() + "/"
				+ serviceQueue.size() + "/" + outQueue.size() + "/" + monitorQueue.size() + "/" + otherQueue.size()
				+ " service threads=" + serviceThreadPool.size() + " cache=" + cacheSize);
	}
}
