package com.dallanex.platform2.example;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.Chain;
import com.dallanex.platform2.service.part.AbstractServicePart;

/**
 * Example part: hands the request's fields to a following call through the swap.
 */
public class SwapPart extends AbstractServicePart {
	protected void doService(DataContext dc, Chain chain) throws Exception {
		// Fields already in the swap with the same names are overwritten by the request's.
		dc.getSwap().putAll(dc.getIn());
	}
}
