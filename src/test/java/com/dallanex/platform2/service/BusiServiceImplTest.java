/*
 * Passes BusiServiceImpl a context that carries rpid and access type W but no function code, so no
 * chain can be built for it. An overridden response captures each answer as its origin and code.
 * Exactly one answer is expected, with origin service-Throwable and code 9999.
 */
package com.dallanex.platform2.service;

import static org.junit.Assert.assertEquals;

import com.dallanex.platform2.TestPlatform;
import com.dallanex.platform2.controller.Controller;
import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.chain.ChildChain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * A request whose chain cannot be built is still answered.
 */
public class BusiServiceImplTest {

	@Test
	public void requestWhoseChainCannotBeBuiltIsAnsweredWith9999() throws Exception {
		TestPlatform.start();
		final List<String> answers = new ArrayList<String>();
		// The anonymous subclass records the from tag and retCode instead of sending the reply
		// anywhere.
		BusiServiceImpl service = new BusiServiceImpl("BusiTest", Controller.getInstance().getWrapper()) {
			public void response(DataContext dc, ChildChain chain, String from) {
				answers.add(from + ":" + dc.getOut().get("retCode"));
			}
		};
		DataContext dc = new DataContext();
		dc.setType(1);
		dc.setBeginDate(new Date());
		dc.getIn().put("rpid", "W701");
		dc.getIn().put("accessType", "W");
		service.service(dc);
		// Comparing whole lists also shows that response ran just once.
		assertEquals(Arrays.asList("service-Throwable:9999"), answers);
	}
}
