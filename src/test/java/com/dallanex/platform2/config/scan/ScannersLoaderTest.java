/*
 * Passes checkScanners one scanner definition whose period is 9, one below the lowest allowed, and
 * expects an InitException.
 */
package com.dallanex.platform2.config.scan;

import com.dallanex.platform2.TestPlatform;
import com.dallanex.platform2.exception.InitException;

import java.util.List;

import org.apache.commons.logging.LogFactory;
import org.junit.Test;

/**
 * A scanner runs every 10 to 3600 seconds; another period fails the check.
 */
public class ScannersLoaderTest {

	@Test(expected = InitException.class)
	public void periodUnderTenSecondsIsRefused() throws Exception {
		TestPlatform.start();
		// The last constructor argument, 9, is the period in seconds checked against the 10 to
		// 3600 range.
		new ScannersLoader(LogFactory.getLog(getClass())).checkScanners(
				List.of(new ScannerDef("queues", "com.dallanex.platform2.example.QueueScanner", "", 9)));
	}
}
