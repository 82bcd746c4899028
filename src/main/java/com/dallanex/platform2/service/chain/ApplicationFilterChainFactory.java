/*
 * Builds a new ApplicationFilterChain on each call from the shared list of FilterDef entries, in
 * list order, wrapping each one in an ApplicationFilterConfig with the given Wrapper. The filters
 * list and log4chain are set on the lazily created shared instance beforehand, and clear drops the
 * filter list.
 */
package com.dallanex.platform2.service.chain;

import com.dallanex.platform2.config.filter.FilterDef;
import com.dallanex.platform2.controller.Wrapper;
import com.dallanex.platform2.service.ComponentException;
import com.dallanex.platform2.service.filter.ApplicationFilterConfig;

import java.util.List;

import org.apache.commons.logging.Log;

public class ApplicationFilterChainFactory {

    protected static ApplicationFilterChainFactory _factory = null;

    protected List filters = null;

    protected Log log = null;
    
    protected Log log4chain = null;

    protected ApplicationFilterChainFactory() {
        super();
    }

    public static ApplicationFilterChainFactory getInstance() {
        if (_factory == null) {
            _factory = new ApplicationFilterChainFactory();
        }
        return _factory;
    }

    public ApplicationFilterChain createFilterChain(Wrapper wrapper) throws ClassCastException,
            ClassNotFoundException, IllegalAccessException, InstantiationException, ComponentException {
        ApplicationFilterChain filterChain = new ApplicationFilterChain();
        filterChain.setLog(log4chain);

        //遍历所有已配置的过滤器
        for (int i = 0; i < filters.size(); i++) {
			FilterDef def = (FilterDef) filters.get(i);
            //根据过滤器配置实例化该过滤器
			filterChain.addFilter(new ApplicationFilterConfig(def,wrapper));
		}

        // The chain is named by the current time in milliseconds, so two chains built in the same
        // millisecond share a name.
        filterChain.setName(System.currentTimeMillis() + "");
        return filterChain;
    }

    public static void clear() {
        ApplicationFilterChainFactory fac = getInstance();
        fac.filters = null;
    }

	public List getFilters() {
		return filters;
	}
	public void setFilters(List filters) {
		this.filters = filters;
	}


	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public Log getLog4chain() {
		return log4chain;
	}

	public void setLog4chain(Log log4chain) {
		this.log4chain = log4chain;
	}
}
