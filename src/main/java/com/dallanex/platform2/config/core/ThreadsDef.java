/*
 * Serializable bean pairing two int limits with six ThreadDef slots, one per named stage; each
 * accessor only stores or returns a reference, so an unset slot reads as null and an unset limit
 * as 0.
 */
package com.dallanex.platform2.config.core;

import java.io.Serializable;

public class ThreadsDef implements Serializable{
	private static final long serialVersionUID = 6999646538068780323L;
	/**
	 * Nothing in this class relates either limit to the ThreadDef slots or to each other.
	 */
	private int thread_handle_unit_limit;
	private int threads_num_sum_limit;
	/**
	 * The six slots are independent: setting one leaves the others untouched, and one ThreadDef
	 * instance may sit in several slots because references are stored directly.
	 */
	private ThreadDef in;
	private ThreadDef filter;
	private ThreadDef service;
	private ThreadDef out;
	private ThreadDef monitor;
	private ThreadDef other;
	public int getThread_handle_unit_limit() {
		return thread_handle_unit_limit;
	}
	public void setThread_handle_unit_limit(int thread_handle_unit_limit) {
		this.thread_handle_unit_limit = thread_handle_unit_limit;
	}
	public int getThreads_num_sum_limit() {
		return threads_num_sum_limit;
	}
	public void setThreads_num_sum_limit(int threads_num_sum_limit) {
		this.threads_num_sum_limit = threads_num_sum_limit;
	}
	
	public ThreadDef getIn() {
		return in;
	}
	public void setIn(ThreadDef in) {
		this.in = in;
	}
	
	public ThreadDef getFilter() {
		return filter;
	}
	public void setFilter(ThreadDef filter) {
		this.filter = filter;
	}
	public ThreadDef getService() {
		return service;
	}
	public void setService(ThreadDef service) {
		this.service = service;
	}
	public ThreadDef getOut() {
		return out;
	}
	public void setOut(ThreadDef out) {
		this.out = out;
	}
	public ThreadDef getMonitor() {
		return monitor;
	}
	public void setMonitor(ThreadDef monitor) {
		this.monitor = monitor;
	}
	public ThreadDef getOther() {
		return other;
	}
	public void setOther(ThreadDef other) {
		this.other = other;
	}
}
