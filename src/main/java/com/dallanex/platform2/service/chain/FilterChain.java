/*
 * Chain of filters that exposes its configured filters and whether its position may be reset on
 * release.
 */
package com.dallanex.platform2.service.chain;

import com.dallanex.platform2.service.Chain;
import com.dallanex.platform2.service.filter.FilterConfig;

public interface FilterChain extends Chain {
	FilterConfig[] getFilters();
	boolean isCanReleasePos();
	void setCanReleasePos(boolean isCanReleasePos);
}
