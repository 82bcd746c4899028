/*
 * Four threads each call TimeService.getTime 50000 times and count every result that fails to
 * parse or lies outside the clock readings taken before and after the call; the test wants a count
 * of zero.
 */
package com.dallanex.platform2.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * Threads asking for the time at once each get a well-formed time of their own call.
 */
public class TimeServiceTest {

	@Test
	public void threadsAtOnceEachGetTheirOwnTime() throws Exception {
		AtomicInteger wrong = new AtomicInteger();
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(() -> {
				// Each thread makes its own SimpleDateFormat because that class is not
				// thread-safe, and a shared one could fail on its own.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
				for (int i = 0; i < 50000; i++) {
					long before = System.currentTimeMillis();
					try {
						long time = format.parse(TimeService.getTime()).getTime();
						if (time < before || time > System.currentTimeMillis())
							wrong.incrementAndGet();
					} catch (Exception e) {
						wrong.incrementAndGet();
					}
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		assertEquals(0, wrong.get());
	}
}
