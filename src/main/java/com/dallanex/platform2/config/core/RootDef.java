/*
 * Serializable bean for the root element: node id, run mode and whether the view is open. It
 * starts as null, null and false and changes only through its setters.
 */
package com.dallanex.platform2.config.core;

import java.io.Serializable;

/**
 * 根元素定义：节点标识、运行模式、是否开启观察台。
 */
public class RootDef implements Serializable{
	private static final long serialVersionUID = 2410263581740212731L;
	private String nodeId;
	private String mode;
	private boolean viewOpen;

	public String getNodeId() {
		return nodeId;
	}
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public boolean isViewOpen() {
		return viewOpen;
	}
	public void setViewOpen(boolean viewOpen) {
		this.viewOpen = viewOpen;
	}
}
