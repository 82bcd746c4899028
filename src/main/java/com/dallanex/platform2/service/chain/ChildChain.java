/*
 * Contract for a chain of child steps that can nest: each chain links to a parent and a son, and
 * carries its own DataContext and data. It also exposes finished, activation and response flags
 * plus the flow's exception handler.
 */
package com.dallanex.platform2.service.chain;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.Chain;
import com.dallanex.platform2.service.ExceptionHandler;

import java.util.Map;

public interface ChildChain extends Chain {

	Object[] getChildren();

	void setParent(ChildChain chain);
	ChildChain getParent();

	ChildChain getSon();
	void setSon(ChildChain son);
	
	void setName(String name);

	void setDc(DataContext dc);
	DataContext getDc();

	boolean isFinished();
	void setFinished(boolean isFinished);


	Map getData();
	void setData(Map data);
	
	boolean isCanActive();
	void setCanActive(boolean canActive);

	void printHead(String name);
	
	boolean isResponsed();
	void setResponsed(boolean resp);

    /**
     * @return 返回业务异常处理器
     */
    ExceptionHandler getExceptionHandler();

}
