/*
 * StopCallByRetCode stops the flow with a business exception unless the swap's retCode equals
 * DataContext.CODE_SUCC. A missing or empty code raises CODE_EXCEPTION, and any other code is
 * raised as itself.
 */
package com.dallanex.platform2.service.call;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.Chain;
import com.dallanex.platform2.service.part.AbstractServicePart;

/**
 * 
 *此类通过返回的状态码通过异常的形式停止流程 直接抛异常
 *
 */
public class StopCallByRetCode extends AbstractServicePart{
	/**
	 * 检查返回状态码，抛出异常
	 * @param dc 上下文环境对象
	 * @param chain 业务链对象
	 * @throws Exception 异常
	 */
	@Override
	protected void doService(final DataContext dc, final Chain chain)
			throws Exception {
		// retCode must be stored as a String, or the cast throws ClassCastException.
		String retCode = (String)dc.getSwap().get("retCode");
		if(isEmpty(retCode)){
			throw ec.createBusinessException(DataContext.CODE_EXCEPTION);
		}else if(!DataContext.CODE_SUCC.equals(retCode)){
			throw ec.createBusinessException(retCode);
		}
	}	
}
