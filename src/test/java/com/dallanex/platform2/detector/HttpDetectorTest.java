/*
 * Gives an HttpDetector two targets: the running platform's rest2 path, and port 1 on the loopback
 * address. It runs one pulse and expects getValidTargets to list only the first.
 */
package com.dallanex.platform2.detector;

import static org.junit.Assert.assertEquals;

import com.dallanex.platform2.TestPlatform;
import com.dallanex.platform2.config.core.TargetDef;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.LogFactory;
import org.junit.Test;

/**
 * A pulse keeps the targets that answer HEAD with 200.
 */
public class HttpDetectorTest {

	@Test
	public void pulseKeepsOnlyTargetsAnswering200() throws Exception {
		TestPlatform.start();
		List<TargetDef> targets = new ArrayList<TargetDef>();
		// The second URL is the one the pulse is expected to drop, since it does not answer HEAD
		// with 200.
		for (String url : new String[] { TestPlatform.BASE + "rest2/", "http://127.0.0.1:1/" }) {
			TargetDef target = new TargetDef();
			target.setUrl(url);
			targets.add(target);
		}
		HttpDetector detector = new HttpDetector();
		detector.setLog(LogFactory.getLog(getClass()));
		detector.initTargets(targets);
		detector.doPulse();
		// Comparing with a one-element list also checks that nothing else, such as the port 1
		// address, was kept.
		assertEquals(List.of(TestPlatform.BASE + "rest2/"), detector.getValidTargets());
	}
}
