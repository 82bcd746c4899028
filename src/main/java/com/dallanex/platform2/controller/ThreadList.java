/*
 * Synchronized Vector of pool threads under one label, which also hands out names for new threads.
 */
package com.dallanex.platform2.controller;

import java.util.Vector;

/**
 * 线程池列表（线程安全），按标签为新线程生成名称。
 */
public class ThreadList extends Vector {
	private static final long serialVersionUID = -8815512624387069917L;
	private String name;
	private int count = 0;

	public ThreadList(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * 名称中不含'_'：线程恢复原名时以'_'分割。
	 */
	public synchronized String getNextName() {
		// Pre-increments under the lock: the first call on label "svc" gives "svc-1", and no two
		// callers get the same number.
		return name + "-" + (++count);
	}
}
