/*
 * Serializable holder of the paths to the other configuration files, one per kind: filters,
 * scanners, services, messages and parameters. The getters and setters are plain, with no checks,
 * so each path stays null until something sets it.
 */
package com.dallanex.platform2.config.core;

import java.io.Serializable;

/**
 * 其他配置文件的路径定义。
 */
public class ConfigsDef implements Serializable{
	private static final long serialVersionUID = -6104474046546829330L;
	private String filter;
	private String scanner;
	private String service;
	private String message;
	private String param;

	public String getFilter() {
		return filter;
	}
	public void setFilter(String filter) {
		this.filter = filter;
	}
	public String getScanner() {
		return scanner;
	}
	public void setScanner(String scanner) {
		this.scanner = scanner;
	}
	public String getService() {
		return service;
	}
	public void setService(String service) {
		this.service = service;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getParam() {
		return param;
	}
	public void setParam(String param) {
		this.param = param;
	}
}
