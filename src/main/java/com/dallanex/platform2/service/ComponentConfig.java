package com.dallanex.platform2.service;

import java.util.Enumeration;

/**
 * 根据初始化文件描述配置组件的配置内容接口。
 */
public interface ComponentConfig {

	/**
	 * 代表其名。
	 * @return String 组件其在配置文件的id内容（className）。
	 */
	String getName();
	
	/**
	 * 由pname代表某配置属性，返回该属性值。
	 * @param pname
	 * @return String 属性值
	 */
	String getInitParameter(String pname);
	
	/**
	 * 返回全部属性名。
	 * @return Enumeration
	 */
	Enumeration getInitParameterNames();
	
}
