/*
 * Result of a flow-id computation: return code, chosen flow id and a data map, fixed at
 * construction. AmountId passes null for both of the last two when it refuses.
 */
package com.dallanex.platform2.service;

import java.util.Map;

/**
 * ID实现类的计算结果：返回码（"0000"为成功）、flowId和附带数据。
 */
public class IDWidget {
	private String rc;
	private String flowId;
	private Map data;

	public IDWidget(String rc, String flowId, Map data) {
		this.rc = rc;
		this.flowId = flowId;
		this.data = data;
	}
	public String getRc() {
		return rc;
	}
	public String getFlowId() {
		return flowId;
	}
	public Map getData() {
		return data;
	}
}
