package com.dallanex.platform2.example;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.Chain;
import com.dallanex.platform2.service.part.AbstractServicePart;

/**
 * Example business part: answers "0000" with a greeting built from its "greeting" parameter
 * and the request's name field.
 */
public class HelloPart extends AbstractServicePart {
	protected void doService(DataContext dc, Chain chain) throws Exception {
		// Set on the context for later parts as well as on the reply.
		dc.put("retCode", "0000");
		dc.getOut().put("retCode", "0000");
		// With the default greeting and name Ann this gives "Hello, Ann".
		dc.getOut().put("greeting", getParamString("greeting", "Hello") + ", " + dc.get("name"));
	}
}
