package com.dallanex.platform2.example;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.Chain;
import com.dallanex.platform2.service.part.AbstractNioResPart;

/**
 * Example response part: answers with the fields of the reply and its return code (9901 when
 * none came in time).
 */
public class AnswerPart extends AbstractNioResPart {
	protected void doResponse(DataContext dc, Chain chain) throws Exception {
		// The reply's fields go in first, so the retCode put next replaces any retCode the reply
		// carried.
		dc.getOut().putAll(dc.getSwap());
		dc.getOut().put("retCode", dc.get("retCode"));
	}
}
