/*
 * Starts an asynchronous exchange: the subclass builds a Swap, which is stored in dc and sent by
 * sendNotifyNio when isNotify returns true, else by sendNio; the outcome is only logged.
 */
package com.dallanex.platform2.service.part;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.Chain;
import com.dallanex.platform2.service.Swap;

public abstract class AbstractNioReqPart extends AbstractCommonPart {
	
	@Override
	protected final void doPart0(final DataContext dc, final Chain chain) throws Exception {
		Swap swap = getSwap(dc, chain);
		dc.setSwap(swap);
		boolean result = isNotify() ? sendNotifyNio(dc, chain) : sendNio(dc, chain);
		log.debug(String.format("异步通讯%s!", result ? "成功" : "失败"));
	}
	
	protected abstract Swap getSwap(DataContext dc, Chain chain) throws Exception;
	
	protected boolean isNotify() {
		return false;
	}
}
