/*
 * Service part that stops processing with a business exception when the out area carries a
 * non-success return code.
 */
package com.dallanex.platform2.service.cond;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.Chain;
import com.dallanex.platform2.service.part.AbstractServicePart;

/**
 * 根据输出串的结果码判断终止条件的Servicepart
 */
public class StopCondByRetCode extends AbstractServicePart {

	protected void doService(DataContext dc, Chain chain) throws Exception {
		String retCode = (String)dc.getOut().get("retCode");
		// A missing or empty retCode passes through silently.
		if(!isEmpty(retCode) && !DataContext.CODE_SUCC.equals(retCode)){
			throw ec.createBusinessException(retCode);
		}
	}

}
