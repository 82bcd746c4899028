/*
 * Checks that the chain factory accepts a function code with different case and surrounding
 * spaces. A second test checks that a sub-chain with no out area still hands a fresh swap to its
 * parent, and that the swap's result is RESULT_OK.
 */
package com.dallanex.platform2.service.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.dallanex.platform2.TestPlatform;
import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.Swap;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Building chains by function code, and a finished sub-chain handing its out area up.
 */
public class ApplicationChildChainTest {

	@Test
	public void functionCodeIsTakenInAnyCaseAndWithSpaces() throws Exception {
		TestPlatform.start();
		Map<String, String> in = new HashMap<String, String>();
		in.put("accessType", "W");
		// The padded, lower-case " hello " must reach the HELLO configuration, whose chain for
		// access type W has three children.
		assertEquals(3, ApplicationChildChainFactory.getInstance().createChildChain(" hello ", in).size);
	}

	@Test
	public void subChainWithoutOutAreaHandsUpAnEmptySwap() throws Exception {
		ApplicationChildChain parent = new ApplicationChildChain(), son = new ApplicationChildChain();
		parent.setDc(new DataContext());
		Swap before = parent.getDc().getSwap();
		DataContext dc = new DataContext();
		// A null out area is the case under test.
		dc.setOut(null);
		son.setParent(parent);
		son.setDc(dc);
		// son has no children added, so running it only does the hand-up to its parent.
		son.doChain(dc);
		// The parent's swap object must be replaced, not left as the one taken before.
		assertNotSame(before, parent.getDc().getSwap());
		assertEquals(Swap.RESULT_OK, parent.getDc().getSwap().getResult());
	}
}
