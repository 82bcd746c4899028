package com.dallanex.platform2.example;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.Chain;
import com.dallanex.platform2.service.Swap;
import com.dallanex.platform2.service.part.AbstractNioReqPart;

/**
 * Example HTTP request part: posts the request's fields in the XML message form to the "uri"
 * parameter; with notify=true it does not wait for an answer.
 */
public class HttpCallPart extends AbstractNioReqPart {
	protected Swap getSwap(DataContext dc, Chain chain) throws Exception {
		// Every field of the request is posted, not only the ones the target reads.
		Swap swap = new Swap(dc.getIn());
		// Null when the part has no uri parameter.
		swap.setUri(getParamString("uri", null));
		return swap;
	}

	protected boolean isNotify() {
		// Only the exact lowercase "true" turns notify on.
		return "true".equals(getParamString("notify", "false"));
	}
}
