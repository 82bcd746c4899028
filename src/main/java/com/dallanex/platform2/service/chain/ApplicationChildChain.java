/*
 * Runs one service flow as an ordered list of child configs, advancing one step per doChain call.
 * Each call first resumes an unfinished son chain, using the son's own DataContext when it has
 * one. Then, unless a communication wait is flagged, it hands the child at pos to that
 * ChildConfig's handleChain together with this chain. When pos reaches size, the chain marks
 * itself finished and passes the out area to a parent working on a different DataContext, as a
 * Swap with RESULT_OK. release rewinds pos to zero only while canReleasePos is set.
 */
package com.dallanex.platform2.service.chain;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.controller.LogManager;
import com.dallanex.platform2.controller.Wrapper;
import com.dallanex.platform2.service.ExceptionHandler;
import com.dallanex.platform2.service.IO;
import com.dallanex.platform2.service.Swap;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;

/**
 * 应用的chain
 * 
 */
public final class ApplicationChildChain implements ChildChain, Serializable {

	private static final long serialVersionUID = 5719915703575415333L;

	/**
	 * Number of extra slots added to children each time addChild finds the array full.
	 */
	public static final int INCREMENT = 10;

	private Map data = null;

	private ChildChain parent = null;

	private ChildChain son = null;

	private DataContext dc = null;

	protected boolean canReleasePos = true;

	protected boolean isFinished = false;
	protected boolean responsed;

	private Wrapper wrapper = null;
	
	private ExceptionHandler exceptionHandler;

	/**
	 * Holds ChildConfig objects in run order; only the first size slots are filled and the rest
	 * are spare capacity.
	 */
	Object[] children = new Object[0];

	/**
	 * Index of the next child to run; doChain increments it before calling the child, so during a
	 * child's handleChain it already points past that child.
	 */
	int pos = 0;

	int size = 0;

	String name = null;

	Log log = LogManager.getInstance().getLog_service();

	public void doChain(DataContext dc) throws ChainException {
		log.debug("进入链："+name);
		ChildChain son = this.getSon();
		// An unfinished son runs before this chain's own step, so a nested flow resumes first.
		if(son != null && !son.isFinished()){
			log.debug("链："+name+"，存在有效孩子链："+son.getName());
			DataContext sonDc = son.getDc();
			if(sonDc != null){
				log.debug("子链"+son.getName()+"有上下文");
				son.doChain(sonDc);
			}else{
				log.debug("子链"+son.getName()+"【没】有上下文");
				son.doChain(dc);
			}
		}
		// While the wait flag is set, the call does not advance pos, so the same step is still
		// pending for a later doChain after the flag is cleared.
		if(isWaitingCommunication()){
			log.debug("ApplicationChildChain.doChain中isWaitingCommunication()=true");
		}else{
			log.debug("执行链："+name);
			if (pos > 0){
				printTail();
			}
			if (pos < size) {
				ChildConfig config = (ChildConfig)children[pos++];
				config.handleChain(this, dc);
			} else {
				log.info("终止链[自然终止]："+name);
				this.setFinished(true);
			
				// The comparison is by reference, so a parent holding the very same DataContext
				// object gets no Swap; the out area is read from the dc passed in, which may
				// differ from this chain's own dc.
				if(parent!=null && parent.getDc()!=this.getDc()){
					IO out = dc.getOut();
					// An empty or null out area only logs a warning; a Swap with RESULT_OK is
					// still built from it, empty for a null one.
					if(out==null || out.size()==0){
						log.warn("!!! 服务["+getName()+"]未设置返回信息？（out区为空） !!!");
					}
					Swap swap = out == null ? new Swap() : new Swap(out);
					swap.setResult(Swap.RESULT_OK);
					parent.getDc().setSwap(swap);
					log.debug("为链["+parent.getName()+"]的现场设置swap:"+swap);
				}
			}
		}
	}
	
	/**
	 * Thread-safe flag read and set through isCanActive and setCanActive; doChain here does not
	 * consult it.
	 */
	private AtomicBoolean canActive = new AtomicBoolean();
	
	public boolean isCanActive() {
		return canActive.get();
	}

	public void setCanActive(boolean canActive) {
		this.canActive.set(canActive);
	}
	
	/**
	 * 正在等待其他实体（如Channel）返回
	 */
	private AtomicBoolean isWaitingCommunication = new AtomicBoolean();
	public boolean isWaitingCommunication(){
        return isWaitingCommunication.get();
    }
    public void setWaitingCommunication(boolean isWaitingCommunication){
        this.isWaitingCommunication.set(isWaitingCommunication);
    }


	/**
	 * True once pos has reached or passed size, which includes a chain with no children at all.
	 */
	public boolean isChainFinished() {
		if (pos >= size) {
			return true;
		}
		return false;
	}

	public void printHead(String name) {
		// Since doChain advances pos before handleChain, a call made from inside a child logs that
		// child's index plus one.
		log.info("--- [" + this.name + "]-[" + pos + "]---" + name + "--- START ---");
	}

	private void printTail() {
	}

	public void addChild(Object childConfig) {
		// Grows by INCREMENT when full: the first add on the empty array makes it 10 long, and the
		// eleventh add makes it 20.
		if (size == children.length) {
			Object[] newChilds = new Object[size + INCREMENT];
			System.arraycopy(children, 0, newChilds, 0, size);
			children = newChilds;
		}
		children[size++] = childConfig;
	}

	/**
	 * Returns the backing array itself, including the unused null slots beyond size.
	 */
	public Object[] getChildren() {
		return children;
	}

	public void release(){
		// When pos is kept, the next doChain resumes at the same child instead of restarting from
		// the first.
		if(canReleasePos){
			pos = 0;
			log.debug("清除chain的pos信息");
		}else{
			log.debug("保留chain的pos信息");
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public boolean isCanReleasePos() {
		return canReleasePos;
	}

	public void setCanReleasePos(boolean canReleasePos) {
		this.canReleasePos = canReleasePos;
	}

	public ChildChain getParent() {
		return parent;
	}

	public void setParent(ChildChain parent) {
		this.parent = parent;
	}

	public ChildChain getSon() {
		return son;
	}

	public void setSon(ChildChain son) {
		this.son = son;
	}

	public DataContext getDc() {
		return dc;
	}

	public void setDc(DataContext dc) {
		this.dc = dc;
	}

	public boolean isFinished() {
		return isFinished;
	}

	public void setFinished(boolean isFinished) {
		this.isFinished = isFinished;
	}

	public Map getData() {
		return data;
	}

	public void setData(Map data) {
		this.data = data;
	}

	public Wrapper getWrapper() {
		return wrapper;
	}

	public void setWrapper(Wrapper wrapper) {
		// A null argument is ignored, so an existing wrapper cannot be cleared through this
		// setter.
		if(wrapper!=null){
			this.wrapper = wrapper;
		}
	}

    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    /**
     * Package-private; ApplicationChildChainFactory sets it from the matched flow's exception
     * handler.
     */
    void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }
    
    public boolean isResponsed() {
    	return responsed;
    }
    public void setResponsed(boolean resp){
    	this.responsed = resp;
    }

}
