package com.dallanex.platform2.example;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.Chain;
import com.dallanex.platform2.service.part.AbstractServicePart;

import java.util.HashMap;
import java.util.Map;

/**
 * Example part calling another service synchronously over the message client: sends the
 * request's fields, with funCode set to the "funCode" parameter, to the "dstUserId" parameter
 * and answers with what comes back.
 */
public class SyncCallPart extends AbstractServicePart {
	protected void doService(DataContext dc, Chain chain) throws Exception {
		// A copy, so setting funCode below leaves the request's own fields unchanged.
		Map<String, Object> request = new HashMap<String, Object>(dc.getIn());
		request.put("funCode", getParamString("funCode", ""));
		Map<String, String> answer = sendSync(getParamString("dstUserId", null), request);
		// The answer's fields go in first, so the retCode set next wins.
		dc.getOut().putAll(answer);
		// An answer with no retCode is reported as a communication error rather than passed on
		// without a code.
		dc.getOut().put("retCode", isEmpty(answer.get("retCode")) ? DataContext.CODE_COMM_ERROR : answer.get("retCode"));
	}
}
