/*
 * Serializable bean of three int settings with plain accessors; each value stays 0 until its
 * setter runs, and nothing here checks ranges.
 */
package com.dallanex.platform2.config.core;

import java.io.Serializable;

public class QueuesDef implements Serializable{
	/**
	 * The fixed serialVersionUID keeps stored instances readable after this class is recompiled,
	 * as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 6875520142486519743L;
	private int max_size;
	private int pop_waiting;
	private int work_delay;

	public int getMax_size() {
		return max_size;
	}
	public void setMax_size(int max_size) {
		this.max_size = max_size;
	}
	public int getPop_waiting() {
		return pop_waiting;
	}
	public void setPop_waiting(int pop_waiting) {
		this.pop_waiting = pop_waiting;
	}
	public int getWork_delay() {
		return work_delay;
	}
	public void setWork_delay(int work_delay) {
		this.work_delay = work_delay;
	}
	
}
