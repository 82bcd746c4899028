/*
 * A Map that also keeps key ages, so removeTimeout can take out one entry older than the given
 * milliseconds.
 */
package com.dallanex.platform2.manager;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface FifoMapInf extends Serializable, Map {
	public Object removeTimeout(long msec); // 删除超时的

	public Map getMap();

	public List getList();

	public void printInfo(String ps);
}
