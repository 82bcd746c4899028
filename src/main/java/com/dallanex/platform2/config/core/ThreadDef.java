/*
 * Serializable bean describing one kind of thread by name, initial count and maximum count. Both
 * counts default to 0, and the setters accept any int without checks.
 */
package com.dallanex.platform2.config.core;

import java.io.Serializable;

/**
 * 一类线程的定义：名称、初始数量、最大数量。
 */
public class ThreadDef implements Serializable{
	private static final long serialVersionUID = -3586937047720365418L;
	private String name;
	private int init_num;
	private int max_num;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getInit_num() {
		return init_num;
	}
	public void setInit_num(int init_num) {
		this.init_num = init_num;
	}
	public int getMax_num() {
		return max_num;
	}
	public void setMax_num(int max_num) {
		this.max_num = max_num;
	}
}
