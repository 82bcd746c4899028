/*
 * Holds a serializable snapshot of the controller's runtime: status and mode strings, worker
 * timing figures and, for each of six queues (in, filter, service, out, monitor, other), a push
 * count, a size and a thread count, plus the ServiceSuiteCache size. It computes nothing. Each
 * field is written through its setter, or directly by same-package code since the fields are
 * package-private, and read back through its getter.
 */
package com.dallanex.platform2.controller;

import java.io.Serializable;

/**
 * 运行轨迹
 * 该类集合了以下信息:
 * mode-运行模式
 * status-当前状态
 * 各队列推送总数、队列长度、线程数量及工作线程性能
 */
public class RuntimeInfo implements Serializable {
	/**
	 * A fixed id keeps serialized snapshots readable after recompiling, as long as the fields stay
	 * the same.
	 */
	private static final long serialVersionUID = -5011229003636476901L;

	/**
	 * Plain strings whose values are not checked; both are null until set.
	 */
	String status;
	String mode;

	// 工作线程性能
	long workedAverageMillisecond; // 当前请求平均耗时
	long  workedRequestNumber;  // 请求总数
	long  workedTotalMilliSecond; // 请求总耗时

	// 各队列轨迹信息
	long inQueuePushingNum; // 当前对列推送总数量
	long filterQueuePushingNum;
	long serviceQueuePushingNum;
	long outQueuePushingNum;
	long monitorQueuePushingNum;
	long otherQueuePushingNum;

	// 各队列长度信息
	int inQueueSize;// 当前队列的大小,需要同ServiceSuiteCache的大小区分开来
	int filterQueueSize;
	int serviceQueueSize;
	int outQueueSize;
	int monitorQueueSize;
	int otherQueueSize;

	// 各队列的线程数量信息
	int inThreadNum;
	int filterThreadNum;
	int serviceThreadNum;
	int outThreadNum;
	int monitorThreadNum;
	int otherThreadNum;
	
	// ServiceSuiteCache 大小信息
	int serviceSuiteCacheSize;
	
	/** ----------------------------------------------------- setter/getter */
	public long getFilterQueuePushingNum() {
		return filterQueuePushingNum;
	}

	public void setFilterQueuePushingNum(long filterQueuePushingNum) {
		this.filterQueuePushingNum = filterQueuePushingNum;
	}

	public int getFilterQueueSize() {
		return filterQueueSize;
	}

	public void setFilterQueueSize(int filterQueueSize) {
		this.filterQueueSize = filterQueueSize;
	}

	public int getFilterThreadNum() {
		return filterThreadNum;
	}

	public void setFilterThreadNum(int filterThreadNum) {
		this.filterThreadNum = filterThreadNum;
	}

	public long getInQueuePushingNum() {
		return inQueuePushingNum;
	}

	public void setInQueuePushingNum(long inQueuePushingNum) {
		this.inQueuePushingNum = inQueuePushingNum;
	}

	public int getInQueueSize() {
		return inQueueSize;
	}

	public void setInQueueSize(int inQueueSize) {
		this.inQueueSize = inQueueSize;
	}

	public int getInThreadNum() {
		return inThreadNum;
	}

	public void setInThreadNum(int inThreadNum) {
		this.inThreadNum = inThreadNum;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public long getMonitorQueuePushingNum() {
		return monitorQueuePushingNum;
	}

	public void setMonitorQueuePushingNum(long monitorQueuePushingNum) {
		this.monitorQueuePushingNum = monitorQueuePushingNum;
	}

	public int getMonitorQueueSize() {
		return monitorQueueSize;
	}

	public void setMonitorQueueSize(int monitorQueueSize) {
		this.monitorQueueSize = monitorQueueSize;
	}

	public int getMonitorThreadNum() {
		return monitorThreadNum;
	}

	public void setMonitorThreadNum(int monitorThreadNum) {
		this.monitorThreadNum = monitorThreadNum;
	}

	public long getOtherQueuePushingNum() {
		return otherQueuePushingNum;
	}

	public void setOtherQueuePushingNum(long otherQueuePushingNum) {
		this.otherQueuePushingNum = otherQueuePushingNum;
	}

	public int getOtherQueueSize() {
		return otherQueueSize;
	}

	public void setOtherQueueSize(int otherQueueSize) {
		this.otherQueueSize = otherQueueSize;
	}

	public int getOtherThreadNum() {
		return otherThreadNum;
	}

	public void setOtherThreadNum(int otherThreadNum) {
		this.otherThreadNum = otherThreadNum;
	}

	public long getOutQueuePushingNum() {
		return outQueuePushingNum;
	}

	public void setOutQueuePushingNum(long outQueuePushingNum) {
		this.outQueuePushingNum = outQueuePushingNum;
	}

	public int getOutQueueSize() {
		return outQueueSize;
	}

	public void setOutQueueSize(int outQueueSize) {
		this.outQueueSize = outQueueSize;
	}

	public int getOutThreadNum() {
		return outThreadNum;
	}

	public void setOutThreadNum(int outThreadNum) {
		this.outThreadNum = outThreadNum;
	}

	public long getServiceQueuePushingNum() {
		return serviceQueuePushingNum;
	}

	public void setServiceQueuePushingNum(long serviceQueuePushingNum) {
		this.serviceQueuePushingNum = serviceQueuePushingNum;
	}

	public int getServiceQueueSize() {
		return serviceQueueSize;
	}

	public void setServiceQueueSize(int serviceQueueSize) {
		this.serviceQueueSize = serviceQueueSize;
	}

	public int getServiceSuiteCacheSize() {
		return serviceSuiteCacheSize;
	}

	public void setServiceSuiteCacheSize(int serviceSuiteCacheSize) {
		this.serviceSuiteCacheSize = serviceSuiteCacheSize;
	}

	public int getServiceThreadNum() {
		return serviceThreadNum;
	}

	public void setServiceThreadNum(int serviceThreadNum) {
		this.serviceThreadNum = serviceThreadNum;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Returns the stored value as set; it is not worked out from the total and the request count.
	 */
	public long getWorkedAverageMillisecond() {
		return workedAverageMillisecond;
	}

	public void setWorkedAverageMillisecond(long workedAverageMillisecond) {
		this.workedAverageMillisecond = workedAverageMillisecond;
	}

	public long getWorkedRequestNumber() {
		return workedRequestNumber;
	}

	public void setWorkedRequestNumber(long workedRequestNumber) {
		this.workedRequestNumber = workedRequestNumber;
	}

	public long getWorkedTotalMilliSecond() {
		return workedTotalMilliSecond;
	}

	public void setWorkedTotalMilliSecond(long workedTotalMilliSecond) {
		this.workedTotalMilliSecond = workedTotalMilliSecond;
	}
 
}
