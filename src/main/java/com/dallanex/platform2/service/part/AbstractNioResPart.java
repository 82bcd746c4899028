/*
 * Turns the Swap left in dc by an asynchronous exchange into dc's retCode: timeout and exception
 * results map to the communication codes, otherwise the swap's own retCode is copied, or
 * CODE_EXCEPTION when it is blank. Non-blank Memo and retMsg are then copied, and the subclass's
 * doResponse runs last on the filled dc.
 */
package com.dallanex.platform2.service.part;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.Chain;
import com.dallanex.platform2.service.Swap;

public abstract class AbstractNioResPart extends AbstractCommonPart {

	@Override
	protected final void doPart0(DataContext dc, Chain chain) throws Exception {
		Swap swap = dc.getSwap();
		if (swap.getResult() == Swap.RESULT_TIMEOUT) {
			dc.put("retCode", DataContext.CODE_COMM_TIMEOUT);
		} else if (swap.getResult() == Swap.RESULT_EXCEPTION) {
			dc.put("retCode", DataContext.CODE_COMM_ERROR);
		} else {
			if (isEmpty((String)swap.get("retCode"))) {
				dc.put("retCode", DataContext.CODE_EXCEPTION);
			} else {
				dc.put("retCode", swap.get("retCode"));
			}
			
		}
		copyDetail2Dc(dc, swap);
		doResponse(dc, chain);
	}

	private void copyDetail2Dc(DataContext dc, Swap swap) {
		String memo = (String) swap.get("Memo");
		if (!isEmpty(memo)) {
			dc.put("Memo", memo);
		}
		String retMsg = (String) swap.get("retMsg");
		if (!isEmpty(retMsg)) {
			dc.put("retMsg", retMsg);
		}
	}

	protected abstract void doResponse(DataContext dc, Chain chain) throws Exception;
}
