/*
 * Factory that wraps a given error code in a new BusinessException, which also uses that code as
 * its message.
 */
package com.dallanex.platform2.exception;

/**
 *
 * 业务异常生成工厂。生成业务异常时使用此类。
 * 
 */
public class ExceptionCreator {

	/**
	 * 生成一个业务异常。
	 * 
	 * @param errorCode
	 * @return
	 */
	public BusinessException createBusinessException(String errorCode) {
		return new BusinessException(errorCode);
	}
}
