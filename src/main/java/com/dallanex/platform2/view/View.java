package com.dallanex.platform2.view;

import java.util.Map;

import org.apache.commons.logging.Log;

public interface View {
	/**
	 * handleIn方法实现输入map数据的转换，其中map的数据格式在每种接入方式中都是不同的，以<code>key->value</code>的形式存在。<br>
	 * @param map Map
	 * @return Map
	 */
	public Map handleIn(Map map);
	
	/**
	 * handleOut方法实现输出map数据的转换，其中map的数据格式在每种接入方式中都是不同的，以<code>key->value</code>的形式存在。<br>
	 * @param map Map
	 * @return Map
	 */
	public Map handleOut(Map map);
	
	/**
	 * ViewController calls this with its own log on every new instance before handleIn or
	 * handleOut.
	 */
	public void setLog(Log _log);
}
