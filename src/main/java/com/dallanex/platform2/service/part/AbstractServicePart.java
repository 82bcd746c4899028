/*
 * Part whose step is only the subclass's doService, called from the final doPart0.
 */
package com.dallanex.platform2.service.part;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.Chain;

public abstract class AbstractServicePart extends AbstractCommonPart {

	@Override
	protected final void doPart0(DataContext dc, Chain chain) throws Exception {
		doService(dc, chain);
	}

	protected abstract void doService(DataContext dc, Chain chain) throws Exception;
}
