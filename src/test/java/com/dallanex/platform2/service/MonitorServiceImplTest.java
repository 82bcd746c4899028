/*
 * Attaches a capturing log4j appender to the Plat.Mpsp logger, sends one HELLO request and waits
 * up to five seconds for a line that starts with its rpid. The line must then match rpid, an
 * eight-digit field, a six-digit field, W, HELLO and 0000.
 */
package com.dallanex.platform2.service;

import static org.junit.Assert.assertTrue;

import com.dallanex.platform2.TestPlatform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/**
 * Each answered request leaves its monitor line, by the configured rule, in the Plat.Mpsp log.
 */
public class MonitorServiceImplTest {

	@Test
	public void answeredRequestIsWrittenToTheMonitorLog() throws Exception {
		// The list is copy-on-write because the appender adds from logging threads while the test
		// thread streams over it.
		final List<String> lines = new CopyOnWriteArrayList<String>();
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				lines.add(event.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getLogger("Plat.Mpsp").addAppender(appender);
		try {
			TestPlatform.call("rest2/HELLO?rpid=W601&name=Ann", null);
			// 50 waits of 100 ms bound the wait at about five seconds, since the line can be
			// written after the HTTP reply has returned.
			for (int i = 0; i < 50 && lines.stream().noneMatch(l -> l.startsWith("W601,")); i++) {
				Thread.sleep(100);
			}
		} finally {
			// The appender is removed in finally, so later logging does not keep feeding this
			// list.
			Logger.getLogger("Plat.Mpsp").removeAppender(appender);
		}
		assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.matches("W601,\\d{8},\\d{6},W,HELLO,0000,.*")));
	}
}
