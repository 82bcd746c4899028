/*
 * Serializable callback that receives the throwable when chain processing fails.
 */
package com.dallanex.platform2.service;

import java.io.Serializable;

/**
 * 异常处理者。
 *
 */
public interface ExceptionHandler extends Serializable{

	void handleException(Throwable t);
}
