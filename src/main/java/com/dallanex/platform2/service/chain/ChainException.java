/*
 * Checked exception for a failed chain step; ApplicationFilterChain rethrows any filter error as
 * this type.
 */
package com.dallanex.platform2.service.chain;

public class ChainException extends Exception {

	private static final long serialVersionUID = 3904869350446644681L;

	public ChainException() {
		super();
	}

	public ChainException(String message, Throwable cause) {
		super(message, cause);
	}

	public ChainException(String message) {
		super(message);
	}

	public ChainException(Throwable cause) {
		super(cause);
	}
}
