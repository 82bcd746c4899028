/*
 * Serializable bean for two timeouts in seconds, asynchronous and service. Both default to 0, and
 * the setters accept any int without checks.
 */
package com.dallanex.platform2.config.core;

import java.io.Serializable;

/**
 * 超时定义，单位：秒。
 */
public class TimeoutDef implements Serializable{
	private static final long serialVersionUID = 7727315380622514316L;
	private int async;
	private int service;

	public int getAsync() {
		return async;
	}
	public void setAsync(int async) {
		this.async = async;
	}
	public int getService() {
		return service;
	}
	public void setService(int service) {
		this.service = service;
	}
}
