/*
 * Description of one configured filter: its name, implementing class name, description and
 * parameter map, all set once in the constructor. The map reference is stored and returned as
 * given, so the caller and this object share the same map.
 */
package com.dallanex.platform2.config.filter;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 过滤器定义：名称、实现类、描述和参数。
 */
public class FilterDef implements Serializable{
	private static final long serialVersionUID = -5224416424127880867L;
	private String name;
	private String clazz;
	private String desc;
	private HashMap parameterMap;

	public FilterDef(String name, String clazz, String desc, HashMap params) {
		this.name = name;
		this.clazz = clazz;
		this.desc = desc;
		this.parameterMap = params;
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
	public HashMap getParameterMap() {
		return parameterMap;
	}
}
