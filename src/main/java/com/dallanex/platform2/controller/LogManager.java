/*
 * Keeps one process-wide set of Commons Logging loggers, looked up by fixed names when the single
 * instance is first built. getInstance creates that instance lazily, and init fills every field,
 * so each getter returns a logger from the first call on. A setter replaces one logger, and later
 * getters return the replacement.
 */
package com.dallanex.platform2.controller;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Log管理器,单例
 * 负责管理日志句柄
 */
public class LogManager {
	// 各种logger
	Log log_init;
	/**
	 * The fields are package-private, so classes in this package can read or overwrite them
	 * directly without the setters.
	 */
	Log log_view;
	Log log_in;
	Log log_filter;
	Log log_service;
	Log log_out;
	Log log_monitor;
	Log log_other;
	Log log_mpsp;
	Log log_scanner;
	Log log_platform; // 平台使用的LOG
	Log log_performance;// 性能分析日志

	private static LogManager logMgr;

	/**
	 * Private, so getInstance is the only way to get an instance; it fills the loggers at once
	 * through init.
	 */
	private LogManager() {
		init();
	}

	public static LogManager getInstance() {
		if (logMgr == null) {
			logMgr = new LogManager();
		}
		return logMgr;
	}

	/**
	 * Fetches every logger again by name, so calling it later overwrites any logger set through a
	 * setter.
	 */
	void init() {
		// 生成备用loggers
		log_init = LogFactory.getLog("Plat.Init");
		log_view = LogFactory.getLog("Plat.View");
		log_in = LogFactory.getLog("Plat.In");
		log_filter = LogFactory.getLog("Plat.Fil");
		log_service = LogFactory.getLog("Plat.Ser");
		log_out = LogFactory.getLog("Plat.Out");
		log_monitor = LogFactory.getLog("Plat.Mon");
		log_other = LogFactory.getLog("Plat.Oth");
		log_mpsp = LogFactory.getLog("Plat.Mpsp");
		log_scanner = LogFactory.getLog("Plat.Scan");
		// log_platform is the same object as log_service, so platform output appears under
		// "Plat.Ser". Replacing either one through its setter afterwards leaves the other
		// unchanged.
		log_platform = log_service;
		log_performance = LogFactory.getLog("Plat.Performance");
	}

	/** ----------------------------------------------------- setter/getter */
	public Log getLog_init() {
		return log_init;
	}

	public void setLog_init(Log log_init) {
		this.log_init = log_init;
	}

	public Log getLog_view() {
		return log_view;
	}

	public void setLog_view(Log log_view) {
		this.log_view = log_view;
	}

	public Log getLog_in() {
		return log_in;
	}

	public void setLog_in(Log log_in) {
		this.log_in = log_in;
	}

	public Log getLog_filter() {
		return log_filter;
	}

	public void setLog_filter(Log log_filter) {
		this.log_filter = log_filter;
	}

	public Log getLog_service() {
		return log_service;
	}

	public void setLog_service(Log log_service) {
		this.log_service = log_service;
	}

	public Log getLog_out() {
		return log_out;
	}

	public void setLog_out(Log log_out) {
		this.log_out = log_out;
	}

	public Log getLog_monitor() {
		return log_monitor;
	}

	public void setLog_monitor(Log log_monitor) {
		this.log_monitor = log_monitor;
	}

	public Log getLog_other() {
		return log_other;
	}

	public void setLog_other(Log log_other) {
		this.log_other = log_other;
	}

	public Log getLog_mpsp() {
		return log_mpsp;
	}

	public void setLog_mpsp(Log log_mpsp) {
		this.log_mpsp = log_mpsp;
	}

	public Log getLog_scanner() {
		return log_scanner;
	}

	public void setLog_scanner(Log log_scanner) {
		this.log_scanner = log_scanner;
	}

	public Log getLog_platform() {
		return log_platform;
	}

	public void setLog_platform(Log log_platform) {
		this.log_platform = log_platform;
	}

	public Log getLog_performance() {
		return log_performance;
	}

	public void setLog_performance(Log log_performance) {
		this.log_performance = log_performance;
	}

 
}
