package com.dallanex.platform2.config.scan;

import java.io.Serializable;

/**
 * 扫描器定义：名称、实现类、描述和运行周期（秒）。
 */
public class ScannerDef implements Serializable{
	private static final long serialVersionUID = 3371868231502046920L;
	private String name;
	private String clazz;
	private String desc;
	/**
	 * In seconds; nothing here refuses 0 or a negative value.
	 */
	private int period;

	public ScannerDef(String name, String clazz, String desc, int period) {
		this.name = name;
		this.clazz = clazz;
		this.desc = desc;
		this.period = period;
	}
	public String getName() {
		return name;
	}
	public String getClazz() {
		return clazz;
	}
	public String getDesc() {
		return desc;
	}
	public int getPeriod() {
		return period;
	}
}
