/*
 * Decides at run time whether a configured condition holds and, if it does, runs the condition's
 * children as a sub-chain before the parent chain resumes. handleChain is the entry point. It
 * calls canExcute, which evaluates either an MVEL expression or a Cond class named in the
 * ConditionDef. When the condition holds, getChain builds a fresh ApplicationChildChain from the
 * definition's children. The parent and the sub-chain are linked both ways and share one
 * DataContext.
 */
package com.dallanex.platform2.service.cond;

import com.dallanex.platform2.config.service.ChildDef;
import com.dallanex.platform2.config.service.ConditionDef;
import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.controller.LogManager;
import com.dallanex.platform2.exception.InitException;
import com.dallanex.platform2.loader.LoaderUtil;
import com.dallanex.platform2.service.chain.ApplicationChildChain;
import com.dallanex.platform2.service.chain.ApplicationChildChainFactory;
import com.dallanex.platform2.service.chain.ChainException;
import com.dallanex.platform2.service.chain.ChildChain;
import com.dallanex.platform2.service.chain.ChildConfig;
import com.dallanex.platform2.util.ExpUtil;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.logging.Log;
import org.mvel.CompileException;

/**
 * 条件描述信息类
 */
public class ApplicationCondConfig implements CondConfig, ChildConfig,
		Serializable {

	private static final long serialVersionUID = -7926853887733353793L;
	
	public ApplicationCondConfig(ConditionDef condDef) {
		super();
		this.condDef = condDef;
	}

	private static Log log = LogManager.getInstance().getLog_service();

	/**
	 * 条件定义信息类
	 */
	private ConditionDef condDef = null;

	/**
	 * 取得条件名称
	 */
	public String getName() {
		return condDef.getId();
	}

	/**
	 * 取得该条件下的执行链
	 */
	public ChildChain getChain(ChildChain parent) throws Exception {
		// The chain name nests under the parent's name: a parent "main" and an id "c1" give "main
		// > c1". Children are added in definition order.
		String name = parent.getName() + " > " + condDef.getId();
		List children = condDef.getChildren();
		ApplicationChildChain chain = new ApplicationChildChain();
		for (int i = 0; i < children.size(); i++) {
			ChildDef child = (ChildDef) children.get(i);
			ChildConfig childConfig = child.getChildConfig();
			chain.addChild(childConfig);
		}
		chain.setName(name);
		chain.setWrapper(ApplicationChildChainFactory.getInstance().getWrapper());
		chain.setParent(parent);
		return chain;
	}

	/**
	 * 判断条件是否成立 如果class属性有值，则用该实现类判断；否则用EXP方式判断。
	 */
	public boolean canExcute(DataContext dc) throws Exception {
		String cond = condDef.getCond();
		String clazz = condDef.getClazz();
		// An empty or missing class attribute selects the expression path. Otherwise a new Cond
		// instance is created on every call, and any failure, including one thrown by judge,
		// surfaces as InitException.
		if (clazz == null || "".equals(clazz)) {// 用表达式判断
			boolean result = ExpUtil.get(cond, dc);
			log.info("cond=[" + cond + "],eval=[" + result + "]");
			return result;
		} else {// 用实现类判断
			Cond inst = null;
			try {
				Class condClass = LoaderUtil.load(clazz);
				inst = (Cond) condClass.newInstance();
				return inst.judge(dc);
			} catch (Exception e) {
				throw new InitException(e);
			}
		}
	}

	/**
	 * @return Returns the condDef.
	 */
	public ConditionDef getCondDef() {
		return condDef;
	}

	/**
	 * @param condDef
	 *            The condDef to set.
	 */
	public void setCondDef(ConditionDef condDef) {
		this.condDef = condDef;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("ApplicationCondConfig[");
		sb.append("name=");
		sb.append(condDef.getId());
		sb.append("cond=");
		sb.append(condDef.getCond());
		sb.append(", class=");
		sb.append(condDef.getClazz());
		sb.append(", children=");
		sb.append(condDef.getChildren().size());
		sb.append("]");
		return (sb.toString());
	}

	public void handleChain(ChildChain childChain, DataContext dc)
			throws ChainException {
		childChain.printHead("(COND)" + getName());
		try {
			boolean can = canExcute(dc); // 判断是否进入COND子链
			if (!can) {
				log.info("条件[" + getName() + "]不成立，略过，执行下一步");
				// A false condition skips the sub-chain entirely and lets the parent chain move
				// on.
				childChain.doChain(dc);
			} else {
				ChildChain subChain = getChain(childChain);
				// Both chains get the same dc and their parent/son links before the sub-chain
				// runs. The parent's doChain is reached only after subChain.doChain returns.
				childChain.setDc(dc);
				childChain.setSon(subChain);
				subChain.setParent(childChain);
				subChain.setDc(dc);
				subChain.doChain(dc);
				childChain.doChain(dc);
			}
		} catch (CompileException e) {
			// A CompileException is handled like a false condition: it is logged and the parent
			// chain continues.
			log.warn("there isn't any data matched with the condition");
			childChain.doChain(dc);
		} catch (Exception e) {
			log.error("▌!!! Condition子链中出现EXCEPTION:" + e.getMessage(), e);
			// Any son chain attached to childChain is marked finished before the exception is
			// rethrown as ChainException.
			if (childChain.getSon() != null)
				childChain.getSon().setFinished(true);
			throw new ChainException(e);
		}
	}
}
