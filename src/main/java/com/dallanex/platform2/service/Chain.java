package com.dallanex.platform2.service;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.controller.Wrapper;
import com.dallanex.platform2.service.chain.ChainException;

/**
 * 此接口定义了生产者链(production chain)全体需要实现的底层协接。
 * 这是一个被动链。</p>
 * 如果该Chain进到BusiServiceImpl服务中，
 * 只有其通讯完成后（isWaitingCommunication==false）,才认为该Chain处理过程完毕。
 * <br>
 * 运行方式:该链的流程控制将完全由现场控制。<br>
 */
public interface Chain {
	/**
	 * 处理现场的业务方式。</p>
	 * @param dc 需要处理的现场
	 * @exception ChainException 抛出异常。
	 */
	public void doChain(DataContext dc) throws ChainException;

	/**
	 * 清除不再使用的资源.
	 */
	public void release();
	
	/**
	 * Identifies the chain in log lines.
	 */
	public String getName();
	/**
	 * While true, the chain is waiting for a response or timeout, and BusiServiceImpl does not
	 * send a reply.
	 */
	public boolean isWaitingCommunication();
	public void setWaitingCommunication(boolean b);
	public void setWrapper(Wrapper wrapper);
	public Wrapper getWrapper();	
	
}
