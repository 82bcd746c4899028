/*
 * Base for configured filters. It holds the wrapper, the log and the per-filter config that the
 * platform sets on each instance. A subclass decides each request in doFilter, either passing it
 * down the chain or stopping it.
 */
package com.dallanex.platform2.service.filter;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.controller.Wrapper;
import com.dallanex.platform2.service.Chain;
import com.dallanex.platform2.service.ComponentConfig;
import com.dallanex.platform2.service.ComponentException;
import com.dallanex.platform2.service.chain.ChainException;

import org.apache.commons.logging.Log;

/**
 * 所有过滤器的基类：filters.xml中配置的class须继承本类。
 * 过滤器调用chain.doChain(dc)放行，或调用dc.setFilterPass(false)并设置出参retCode拦截。
 */
public abstract class AbstractFilter implements Filter {
	protected Wrapper wrapper;
	protected Log log;
	/** 本过滤器的配置，init之前为null */
	protected ComponentConfig config;

	public void setWrapper(Wrapper wrapper) {
		this.wrapper = wrapper;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	/**
	 * Keeps the config so that subclasses read their parameters through it, as BlockFilter does
	 * with getInitParameter; doFilter before init would find it null.
	 */
	public void init(ComponentConfig config) throws ComponentException {
		this.config = config;
	}

	public void destroy() {
		// Drops the config, so a filter called after destroy sees null parameters.
		config = null;
	}

	public abstract void doFilter(DataContext dc, Chain chain) throws ChainException;
}
