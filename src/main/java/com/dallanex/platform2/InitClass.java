package com.dallanex.platform2;

/**
 * 用户接入初始化类接口定义
 *
 */
public interface InitClass {
	
	/**
	 * 接入初始化处理方法,返回结果为false启动失败
	 * @return
	 */
          public boolean onInit();
}
