/*
 * Checked exception for configuration or start-up failure, built from either a message or a
 * wrapped cause.
 */
package com.dallanex.platform2.exception;

/**
 * 初始化异常：配置或启动失败时抛出。
 */
public class InitException extends Exception {
	private static final long serialVersionUID = -2453196584380311785L;

	public InitException(String message) {
		super(message);
	}

	public InitException(Throwable cause) {
		super(cause);
	}
}
