/*
 * Loads platform.xml from the resource directory with one CoreLoader. A second, fresh CoreLoader
 * then restores the definitions with recover, and the test checks that the root node id it reports
 * is PLAT01.
 */
package com.dallanex.platform2.config.core;

import static org.junit.Assert.assertEquals;

import com.dallanex.platform2.TestPlatform;
import com.dallanex.platform2.controller.PathManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.junit.Test;

/**
 * The core definitions saved by loadConfig are read back by recover.
 */
public class CoreLoaderTest {

	@Test
	public void recoverReadsBackWhatLoadConfigSaved() throws Exception {
		TestPlatform.start();
		Log log = LogFactory.getLog(getClass());
		new CoreLoader(log).loadConfig(PathManager.getInstance(log).getResource() + "platform.xml");
		// A new instance has none of the first loader's fields, so the root can only come from
		// what loadConfig saved.
		CoreLoader recovered = new CoreLoader(log);
		recovered.recover();
		assertEquals("PLAT01", recovered.getRoot().getNodeId());
	}
}
