/*
 * Base for parts that build a swap area and send it, either as a notify message or as an async
 * request through send.
 */
package com.dallanex.platform2.service.part;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.Chain;
import com.dallanex.platform2.service.Swap;

/**
 * 通讯请求服务的基类
 */
public abstract class AbstractCommReqPart extends AbstractCommonPart {
	
	/**
	 * 取得Swap区对象
	 */
	protected abstract Swap getSwap(DataContext dc, Chain chain) throws Exception;
	
	@Override
	protected final void doPart0(DataContext dc, Chain chain) throws Exception {
		Swap swap = getSwap(dc, chain);
		dc.setSwap(swap);
		String userId = swap.getDstUserId();
		// Without a destination user id nothing is sent, and a communication-error business
		// exception is thrown.
		if(isEmpty(userId)){
			throw ec.createBusinessException(DataContext.CODE_COMM_ERROR);
		}
		boolean result = isNotify() ? sendNotify(userId, swap) :
			send(dc, chain, getComServerName(dc));
		// The result is only logged, because a failed send through send throws instead of
		// returning false.
		log.debug(String.format("通讯服务器发送%s!", result ? "成功" : "失败"));
	}
	
	/**
	 * 是否notify消息发送方式
	 * @return
	 */
	protected boolean isNotify(){
		return false;
	}
	
	protected String getComServerName(DataContext dc){
		return null;
	}
}
