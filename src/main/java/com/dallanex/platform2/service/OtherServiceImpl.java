/*
 * Takes finished contexts from the other queue, counts each by its retCode on the wrapper's
 * blackboard, adds its processing time and prints the board to the log.
 */
package com.dallanex.platform2.service;

import com.dallanex.platform2.controller.BlackBoard;
import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.controller.Wrapper;
import com.dallanex.platform2.util.PrintUtil;

/**
 * 各种其他事件：统计的一些记数信息等。
 *
 */
public class OtherServiceImpl extends AbstractRunnableService {
	
	public OtherServiceImpl(String name,Wrapper wrapper) {
		super(name,wrapper);
		this.log = wrapper.getLog_other();
		queue = this.wrapper.getOtherQueue();
	}
	
	public void service(Object currentObj) throws Exception
	{		
		DataContext dc = (DataContext) currentObj;
		log.info("==============Other START=================");
		
		String retCode = (String) dc.getOut().get("retCode");
		Throwable t= dc.getOut().getThrowable();
		refresh(retCode, t, dc.getProcessTime());
		
		PrintUtil.printBoard(log, wrapper.getBlackBoard());	
		log.info("==============Other   END=================");
	}	

	@Override
	public void onTerminate() {	
		wrapper.getThreadManager().addOtherThread(1);		
	}
	@Override
	public void clear() {
	}

	/**
	 * The success code raises the success count, and the exception code raises the exception count
	 * and records the throwable. Any other code, null included, counts as a failure and is
	 * recorded; the time is added in every case.
	 */
	protected void refresh(String retCode, Throwable t, long currBusiWorkedTime) {
		BlackBoard bb = wrapper.getBlackBoard();
		if (DataContext.CODE_SUCC.equals(retCode)) {
			bb.addSuccCounter();
		} else if (DataContext.CODE_EXCEPTION.equals(retCode)) {
			bb.addExceCounter();
			bb.addThrowable(t);
		} else {
			bb.addFailCounter();
			bb.addFailCode(retCode);
		}

		bb.addTime(currBusiWorkedTime);
	}
}
