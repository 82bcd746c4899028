/*
 * Wraps a PartDef and turns it into running parts: getPart loads the class named in the
 * definition, creates a new AbstractPart, gives it the service log and initializes it with this
 * object as its config. handleChain runs such a part on a child chain. When the part leaves the
 * chain neither finished nor waiting for communication, handleChain finishes the chain and hands
 * the output area to the parent chain as a Swap.
 */
package com.dallanex.platform2.service.part;

import com.dallanex.platform2.config.service.PartDef;
import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.controller.LogManager;
import com.dallanex.platform2.loader.LoaderUtil;
import com.dallanex.platform2.service.ComponentException;
import com.dallanex.platform2.service.IO;
import com.dallanex.platform2.service.Swap;
import com.dallanex.platform2.service.chain.ChainException;
import com.dallanex.platform2.service.chain.ChildChain;
import com.dallanex.platform2.service.chain.ChildConfig;
import com.dallanex.platform2.util.Enumerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Part的配置
 * 根据PartDef中的类名与参数创建Part实例
 */
public final class ApplicationPartConfig implements PartConfig, ChildConfig, Serializable{

	private static final long serialVersionUID = -7926853887733353793L;

	public ApplicationPartConfig(PartDef partDef) 
		throws ClassCastException, ClassNotFoundException, IllegalAccessException, InstantiationException, ComponentException {
		setPartDef(partDef);
	}
	
	/** The <code>Part</code> wrapped by this configuration object. */
	protected transient AbstractPart		part = null;
	private PartDef partDef = null;
	private static Log log = LogManager.getInstance().getLog_service();

	public String getName() {
		return partDef.getName();
	}


	/**
	 * Returns null when the definition has no params map or does not contain the name; values must
	 * be Strings, or the cast fails.
	 */
	public String getInitParameter(String name) {
		Map map = partDef.getParams();
		if (map == null)
			return (null);
		return ((String) map.get(name));
	}


	public Enumeration getInitParameterNames() {
		Map map = partDef.getParams();
		if (map == null) {
			return (new Enumerator(new ArrayList()));
		} else {
			return (new Enumerator(map.keySet()));
		}
	}

	/**
	 * Creates a fresh instance on every call and overwrites the part field without destroying the
	 * earlier one; the class needs an accessible no-argument constructor and must extend
	 * AbstractPart.
	 */
	public Part getPart() 
		throws ClassCastException, ClassNotFoundException, IllegalAccessException, InstantiationException, ComponentException{
		String partClass = partDef.getClazz();
		Class clazz = LoaderUtil.load(partClass);
		part = (AbstractPart) clazz.newInstance();
		part.setLog(log);
		part.init(this);
		return part;
	}

	public PartDef getPartDef() {
		return partDef;
	}

	/**
	 * Destroys only the most recently created part, if there is one.
	 */
	public void release() {
		if(part != null)
			part.destroy();
		part = null;
	}
	
	
	/**
	 * A null definition also destroys and drops the current part; a non-null one is only stored.
	 */
	public void setPartDef(PartDef partDef) throws ClassCastException, ClassNotFoundException, IllegalAccessException, InstantiationException, ComponentException {
		this.partDef = partDef;
		if(this.partDef == null) {
			if(part!=null)
				part.destroy();
			part = null;
		}
	}


	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("ApplicationPartConfig[");
		sb.append("name=");
		sb.append(partDef.getName());
		sb.append(", class=");
		sb.append(partDef.getClazz());
		sb.append("]");
		return (sb.toString());
	}

	@Override
	public void handleChain(ChildChain childChain, DataContext dc)
			throws ChainException {

		childChain.printHead("(PART)" + getName());
		
		Part part = null;
		try {
			part = this.getPart();
			part.doPart(dc, childChain);
			/** part 返回的时候判断是否为终结链，如果是，则把OUT区数据移上去*/
			if(childChain.isFinished() || childChain.isWaitingCommunication())
				return;
			// Reached only when the part left the chain open, so the chain ends here once the part
			// returns.
			childChain.setFinished(true);
			log.info("终止链[Part返回终止]：" + childChain.getName());
			//把OUT区数据作为swap返回给父链
			if(childChain.getParent()!=null&& childChain.getParent().getDc()!=childChain.getDc()){
				IO out = dc.getOut();
				if(out == null || out.size() == 0) {
					log.warn("!!! 服务[" + getName() + "]未设置返回信息？（out区为空） !!!");
				}
				// A missing output area yields an empty Swap, and the result is marked OK whatever
				// the swap contains.
				Swap swap = out == null ? new Swap() : new Swap(out);
				swap.setResult(Swap.RESULT_OK);
				childChain.getParent().getDc().setSwap(swap);
				log.debug("为链[" + childChain.getParent().getName() + "]的现场设置swap:" + swap);
			}
		} catch (Exception e) {
			// Any failure, including class loading inside getPart, surfaces as a ChainException.
			throw new ChainException(e);
		}
	}
	
}
