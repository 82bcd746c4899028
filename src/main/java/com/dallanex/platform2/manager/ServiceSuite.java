/*
 * Serializable holder that pairs an id with a Chain and a DataContext through plain accessors.
 * Since neither field is transient, both values must themselves be serializable for a suite to be
 * written.
 */
package com.dallanex.platform2.manager;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.Chain;

import java.io.Serializable;

public class ServiceSuite implements Serializable {

	/**
	 * A fixed version id keeps stored instances readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 8495912306058109343L;

	private String id;
	private Chain chain;

	private DataContext context;

	public Chain getChain() {
		return chain;
	}

	public void setChain(Chain chain) {
		this.chain = chain;
	}

	public DataContext getContext() {
		return context;
	}

	public void setContext(DataContext context) {
		this.context = context;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
