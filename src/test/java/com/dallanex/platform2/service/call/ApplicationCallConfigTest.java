/*
 * Builds a CALLER chain by hand with two children: an ApplicationCallConfig that calls HELLO, then
 * a step that always throws. The ChainException from the second step must leave doChain, and must
 * not be treated as a failed call.
 */
package com.dallanex.platform2.service.call;

import com.dallanex.platform2.TestPlatform;
import com.dallanex.platform2.config.service.CallDef;
import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.chain.ApplicationChildChain;
import com.dallanex.platform2.service.chain.ChainException;
import com.dallanex.platform2.service.chain.ChildConfig;

import org.junit.Test;

/**
 * A step of the calling chain that fails after the call is not taken for a failed call.
 */
public class ApplicationCallConfigTest {

	@Test(expected = ChainException.class)
	public void stepFailingAfterTheCallFailsTheChain() throws Exception {
		TestPlatform.start();
		CallDef call = new CallDef();
		call.setId("HELLO");
		ApplicationChildChain chain = new ApplicationChildChain();
		chain.setName("CALLER");
		chain.addChild(new ApplicationCallConfig(call));
		// The lambda child runs after the call child, so its exception is raised only once HELLO
		// has been called.
		chain.addChild((ChildConfig) (c, dc) -> {
			throw new ChainException("step failed");
		});
		DataContext dc = new DataContext();
		dc.getIn().put("rpid", "W702");
		dc.getIn().put("accessType", "W");
		dc.getSwap().put("name", "Ann");
		chain.doChain(dc);
	}
}
