/*
 * Replaces the filter chain of a FilterServiceImpl with a proxy that fails, and captures each
 * answer through an overridden response. The context must be answered exactly once, with origin
 * filter-Throwable and code 9999.
 */
package com.dallanex.platform2.service;

import static org.junit.Assert.assertEquals;

import com.dallanex.platform2.TestPlatform;
import com.dallanex.platform2.controller.Controller;
import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.chain.ChainException;
import com.dallanex.platform2.service.chain.ChildChain;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * A context whose filter chain fails is answered once, with 9999.
 */
public class FilterServiceImplTest {

	@Test
	public void failingFilterChainIsAnsweredOnce() throws Exception {
		TestPlatform.start();
		final List<String> answers = new ArrayList<String>();
		FilterServiceImpl service = new FilterServiceImpl("FilterTest", Controller.getInstance().getWrapper()) {
			public void response(DataContext dc, ChildChain chain, String from) {
				answers.add(from + ":" + dc.getOut().get("retCode"));
			}
		};
		// A dynamic proxy takes the place of the filter chain: doChain marks the context as not
		// passed and throws, and every other method returns null.
		service.filterChain = (Chain) Proxy.newProxyInstance(Chain.class.getClassLoader(),
				new Class[] { Chain.class }, (proxy, method, args) -> {
					if (method.getName().equals("doChain")) {
						((DataContext) args[0]).setFilterPass(false);
						throw new ChainException("filter failed");
					}
					return null;
				});
		service.service(new DataContext());
		// A second answer for the same context would make this list longer than one entry.
		assertEquals(Arrays.asList("filter-Throwable:9999"), answers);
	}
}
