/*
 * ApplicationCallConfig runs a configured call as a nested application sub-chain. getChain asks
 * ApplicationChildChainFactory for a chain keyed by the CallDef id and names it after the parent.
 * handleChain builds the sub-chain's input from the parent's rpid, its accessType and its swap
 * entries. It links parent and son, runs the sub-chain on a fresh DataContext, then resumes the
 * parent. A failure while building or running the sub-chain is logged, and the son is marked
 * finished. An exception Swap is then stored in the parent's context for later steps to inspect.
 */
package com.dallanex.platform2.service.call;

import com.dallanex.platform2.config.service.CallDef;
import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.controller.LogManager;
import com.dallanex.platform2.service.IO;
import com.dallanex.platform2.service.Swap;
import com.dallanex.platform2.service.chain.ApplicationChildChainFactory;
import com.dallanex.platform2.service.chain.ChainException;
import com.dallanex.platform2.service.chain.ChildChain;
import com.dallanex.platform2.service.chain.ChildConfig;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 *
 * 接口调用子链配置类，用于应用子链的创建
 * 
 */
public final class ApplicationCallConfig implements CallConfig, ChildConfig, Serializable {
	private static final long serialVersionUID = -7926853887733353793L;
	public ApplicationCallConfig(final CallDef callDef) {
		super();
		setCallDef(callDef);
	}
	protected Log log = LogManager.getInstance().getLog_service();
	private CallDef callDef = null;
	
	public String getName() {
		// getName, getChain and toString all dereference callDef, so a null CallDef from the
		// constructor fails on first use.
		return callDef.getId();
	}
    public ChildChain getChain(final ChildChain parent,final Map map) throws Exception{
    	ApplicationChildChainFactory fac = ApplicationChildChainFactory.getInstance();
    	// Example: parent MAIN and a CallDef id Q01 give the chain name "MAIN >> Q01", with Q01
    	// also used as the function code.
    	final String name = parent.getName() + " >> " + callDef.getId();
    	final String funCode =  callDef.getId();
    	final ChildChain chain = fac.createChildChain(name,
    			funCode,map);
    	chain.setParent(parent);
    	return chain;
	};
	public CallDef getCallDef() {
		return callDef;
	}

	public void setCallDef(CallDef callDef) {
		this.callDef = callDef;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("ApplicationCallConfig[");
		sb.append("id=");
		sb.append(callDef.getId());
		sb.append("]");
		return sb.toString();
	}

	public void handleChain(final ChildChain childChain,final DataContext dc) 
								throws ChainException {
		childChain.printHead("(CALL)" + getName());
		IO in = new IO();
		in.put("rpid", dc.getIn().get("rpid")); // 流程号
		in.put("accessType", dc.getIn().get("accessType")); // 接入方式
		// putAll runs after the two explicit entries, so swap entries with the same keys replace
		// rpid and accessType.
		in.putAll(dc.getSwap());
		try{
			final ChildChain subChain = getChain(childChain,in);
			childChain.setDc(dc);
			childChain.setSon(subChain);  
			subChain.setParent(childChain);
			final DataContext  subDc = new DataContext();
			subDc.setIn(in);
			subDc.putAll(in);
			// The sub-chain's own data is added last, so it overrides input entries with the same
			// keys in the sub-context.
			if(subChain.getData() != null ){
				subDc.putAll(subChain.getData());
			}
			subChain.setDc(subDc);
			subChain.doChain(subDc);
		}catch(Exception e){
			log.error("\u258c!!! Call\u5b50\u670d\u52a1\u51fa\u73b0EXCEPTION:"+e.getMessage(),e);
			if(childChain.getSon() != null ) {
				childChain.getSon().setFinished(true);;
			}
			Swap swap = new Swap();
			swap.setResult(Swap.RESULT_EXCEPTION);
			swap.setE(e);
			dc.setSwap(swap); // 回写到上个流程
			log.debug("\u4e3a\u94fe["+childChain.getName()+"]\u7684\u73b0\u573a\u8bbe\u7f6eswap:"+swap);
		}
		// The parent chain resumes only after the sub-chain returns. This happens on both the
		// success path and the failure path; a failure of the parent's own steps is not caught here.
		childChain.doChain(dc);
	}
}
