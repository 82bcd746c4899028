package com.dallanex.platform2.example;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.Chain;
import com.dallanex.platform2.service.chain.ChainException;
import com.dallanex.platform2.service.filter.AbstractFilter;

import java.util.Arrays;

/**
 * Example filter: refuses, with its "retCode" parameter, requests whose name is one of its
 * comma-separated "blocked" parameter; passes the others on.
 */
public class BlockFilter extends AbstractFilter {
	public void doFilter(DataContext dc, Chain chain) throws ChainException {
		// Exact match after splitting on commas, with no trimming: "Ann, Bo" blocks "Ann" and "
		// Bo" but not "Bo".
		if (Arrays.asList(config.getInitParameter("blocked").split(",")).contains(dc.getIn().get("name"))) {
			log.info("blocked: " + dc.getIn().get("name"));
			// Without the call to chain.doChain below, no later filter or service sees a blocked
			// request.
			dc.setFilterPass(false);
			dc.getOut().put("retCode", config.getInitParameter("retCode"));
		} else {
			chain.doChain(dc);
		}
	}
}
