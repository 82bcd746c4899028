package com.dallanex.platform2.example;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.Chain;
import com.dallanex.platform2.service.Swap;
import com.dallanex.platform2.service.part.AbstractCommReqPart;

/**
 * Example message-client request part: forwards the request's fields, with funCode set to the
 * "funCode" parameter, to the user id of the "dstUserId" parameter; with notify=true it does
 * not wait for an answer.
 */
public class CallPart extends AbstractCommReqPart {
	protected Swap getSwap(DataContext dc, Chain chain) throws Exception {
		Swap swap = new Swap(dc.getIn());
		// Put after copying the request, so this replaces any funCode the request itself sent.
		swap.put("funCode", getParamString("funCode", ""));
		// Null when the part has no dstUserId parameter.
		swap.setDstUserId(getParamString("dstUserId", null));
		return swap;
	}

	protected boolean isNotify() {
		// Only the exact lowercase "true" turns notify on; "TRUE" or "yes" still waits for an
		// answer.
		return "true".equals(getParamString("notify", "false"));
	}
}
