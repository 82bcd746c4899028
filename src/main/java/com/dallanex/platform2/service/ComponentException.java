/*
 * Checked exception carrying only a message, thrown when a component fails to initialise.
 */
package com.dallanex.platform2.service;

/**
 * 组件初始化失败时抛出。
 */
public class ComponentException extends Exception {
	private static final long serialVersionUID = -1393627780587127207L;

	public ComponentException(String message) {
		super(message);
	}
}
