/*
 * Checked exception carrying a return code, which is also its message; getRetCode falls back to
 * DataContext.CODE_EXCEPTION when the code is null.
 */
package com.dallanex.platform2.exception;

import com.dallanex.platform2.controller.DataContext;

/**
 * 业务处理异常。
 * 
 */
public class BusinessException extends Exception {

	/**
	 * 序列号版本定义。
	 */
	private static final long serialVersionUID = 1L;
	
	private String retCode;

	/**
	 * @return Returns the retCode.
	 */
	public final String getRetCode() {
		// The method is final, so subclasses keep this null fallback.
		return retCode != null ? retCode : DataContext.CODE_EXCEPTION;
	}

	/**
	 * <p>
	 * 构造函数
	 * </p>
	 */
	public BusinessException(String retCode) {
		super(retCode);
		this.retCode = retCode;
	}

}
