/*
 * Runs a QueueScanner twice against the started platform's wrapper, capturing every log message.
 * The first run must log the start message; the second must log a line giving the queue sizes.
 */
package com.dallanex.platform2.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dallanex.platform2.TestPlatform;
import com.dallanex.platform2.controller.Controller;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.impl.SimpleLog;
import org.junit.Test;

/**
 * The example scanner run twice on the started platform: the first run only starts, the next logs.
 */
public class QueueScannerTest {

	@Test
	public void runsAfterTheFirstLogTheQueueSizes() throws Exception {
		TestPlatform.start();
		final List<String> lines = new ArrayList<String>();
		QueueScanner scanner = new QueueScanner();
		// The scanner reads the queues through the controller's wrapper, so it needs the instance
		// of the started platform.
		scanner.setWrapper(Controller.getInstance().getWrapper());
		// Overriding log captures each message as text instead of printing it, whatever its level.
		scanner.setLog(new SimpleLog("scan") {
			protected void log(int type, Object message, Throwable t) {
				lines.add(String.valueOf(message));
			}
		});
		scanner.run();
		scanner.run();
		// The indexes assume two messages per run: the second message of the first run is the
		// start message, and the second of the next run is the sizes line.
		assertEquals("启动", lines.get(1));
		assertTrue(lines.get(3), lines.get(3).startsWith("queues in/filter/service/out/monitor/other="));
	}
}
