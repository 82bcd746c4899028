/*
 * Checked exception for return-code errors with no fields of its own; its four constructors pass
 * message and cause straight to Exception.
 */
package com.dallanex.platform2.exception;

/**
 * 返回码异常。
 * 
 */
public class RetCodeException extends Exception {
	
	/**
	 * 序列号版本定义。
	 */
	private static final long serialVersionUID = -6282822739886992489L;
	
	/**
	 * Leaves both the message and the cause null.
	 */
	public RetCodeException() {
	}

	/**
	 * @param message
	 * @param cause
	 */
	public RetCodeException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param message
	 */
	public RetCodeException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public RetCodeException(Throwable cause) {
		super(cause);
	}

}
