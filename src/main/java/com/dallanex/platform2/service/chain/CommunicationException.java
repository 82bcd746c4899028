/*
 * Chain exception for a communication failure; it carries only a message.
 */
package com.dallanex.platform2.service.chain;

/**
 * 通讯失败时抛出。
 */
public class CommunicationException extends ChainException {
	private static final long serialVersionUID = 6517433370930475203L;

	public CommunicationException(String message) {
		super(message);
	}
}
