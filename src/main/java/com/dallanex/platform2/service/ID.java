package com.dallanex.platform2.service;

import java.util.Map;

/**
 * ID通过唯一id生成算法获取。
 */
public interface ID extends Component{
	/**
	 * 获取一个ID对象。
	 * @return IDWidget
	 */
	public IDWidget getId(Map<Object,Object> parameterValue);
	
}
