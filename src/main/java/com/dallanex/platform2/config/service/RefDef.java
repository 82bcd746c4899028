/*
 * Represents a ref element that points by name to a part or group defined elsewhere, and is
 * replaced by copies of that target when a container is expanded. init reads the ref and an
 * optional alias name, and setContainerDef must supply the enclosing container before traverse
 * runs. traverse resolves the reference, cloning what it adds to the target list and prefixing the
 * names of the copies. Group references pass a chain of group keys to replaceRef so that endless
 * loops are detected.
 */
package com.dallanex.platform2.config.service;

import com.dallanex.platform2.controller.LogManager;
import com.dallanex.platform2.exception.InitException;
import com.dallanex.platform2.service.chain.ChildConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.jdom.Element;

public class RefDef implements ChildDef, Serializable {

	private static final long serialVersionUID = -6142184605300138537L;

	private String name;

	private String ref;

	private ContainerDef containerDef;

	private static transient Log log = LogManager.getInstance().getLog_init();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public void init(Element ele) throws InitException {
		String ref = ele.getAttributeValue("ref");
		String name = ele.getAttributeValue("name");
		if (null == ref || "".equals(ref)) {
			throw new InitException("ref元素的ref属性必须填写");
		}
		// An omitted alias defaults to the ref itself, so ref="log" with no name gives names such
		// as "log.log" after expansion.
		if (null == name || "".equals(name)) {
			name = ref;
		}
		setName(name.trim());
		setRef(ref.trim());

	}
	
	public boolean equals(Object obj) {
		if(!(obj instanceof RefDef)){
			return false;
		}
		RefDef refDef = (RefDef)obj;
		if(name.equals(refDef.getName())&&ref.equals(refDef.getRef())){
			return true;
		}
		else{
			return false;
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("RefDef[");
		sb.append("name=");
		sb.append(name);
		sb.append(", ref=");
		sb.append(ref);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Returns itself without checks; whether the target exists is only found out when traverse
	 * resolves it.
	 */
	public ChildDef handleChild() {
		return this;
	}

	/**
	 * The lookup order settles name collisions: local part-define, then local group-define, then
	 * global part-define, then global group-define, and otherwise an InitException. Local entries
	 * therefore shadow global ones, and a part-define shadows a group with the same name.
	 */
	public void traverse(List target, List refIdChain) throws InitException {
		String ref = getRef(); // 引用对象名称
		String name = getName(); // 居于当前对象，即引用对象的别名
		// 本地集合当中的信息定义
		List localPartDefines = containerDef.getPartDefines();
		List localGroupDefines = containerDef.getGroupDefines();
		/********* 步骤1：本地part-define定义中查找是否存在此引用的对象 ************/
		PartDefineDef partDefineDef = null;
		if (null != localPartDefines) {
			for (int i = 0; i < localPartDefines.size(); i++) {
				if (ref.equals(((PartDefineDef) localPartDefines.get(i))
						.getName())) {
					partDefineDef = (PartDefineDef) localPartDefines.get(i);
					break;
				}
			}
			if (null != partDefineDef) {
				log.debug("本地Part集合中找到引用:" + ref);
				// The found definition is cloned so that each reference gets its own copy; with
				// alias "audit" and part-define "log", the copy is named "audit.log".
				PartDef newDef = clonePartDef(partDefineDef);
				newDef.setName(assembleName(name, newDef.getName()));
				target.add(newDef);
				return;
			}
		}
		/*************** 步骤2：本地group-define当中值查找是否存在此引用的对象 ****************/
		GroupDefineDef groupDefineDef = null;
		if (null != localGroupDefines) {
			for (int i = 0; i < localGroupDefines.size(); i++) {
				if (ref.equals(((GroupDefineDef) localGroupDefines.get(i))
						.getId())) {
					groupDefineDef = (GroupDefineDef) localGroupDefines.get(i);
					break;
				}
			}
			if (null != groupDefineDef) {
				log.debug("本地Group集合中找到引用:" + ref);
				// Local and global groups use different prefixes, "LG." and "GG.", so a local
				// group and a global group with the same id are separate entries in the chain.
				String dead_ref = assembleName("LG", ref);
				if (refIdChain.contains(dead_ref)) {
					throw new InitException(
							"在引用本地Group定义中，发现死循环<ref...ref=" + ref + "/>");
				}
				// The key stays in the chain only while this group is expanded and is removed
				// afterwards, so the chain records the current path, not every group seen. Two
				// sibling refs to the same group are allowed, but a group that reaches itself
				// through its own refs fails.
				refIdChain.add(dead_ref);
				groupDefineDef.replaceRef(refIdChain);
				List list = new ArrayList();
				list.addAll(groupDefineDef.getChildren());
				dealEnd(target, list);
				refIdChain.remove(dead_ref);
				return;
			}
		}
		/**************************** 步骤3：在全局的part-define集合中查找 ***************************/
		if (null != ServiceLoader.allPartDefines
				&& ServiceLoader.allPartDefines.containsKey(ref)) {
			log.debug("全局Part集合中找到引用:" + ref);
			PartDef tmpGPartDef = ServiceLoader.allPartDefines
					.get(ref);
			PartDef newDef = clonePartDef(tmpGPartDef);
			newDef.setName(assembleName(name, newDef.getName()));
			target.add(newDef);
			return;
		}
		/**************************** 步骤4：在全局的group-define集合中查找 ***************************/
		else if (null != ServiceLoader.allGroupDefines
				&& ServiceLoader.allGroupDefines.containsKey(ref)) {
			log.debug("全局Group集合中找到引用:" + ref);
			String dead_ref = assembleName("GG", ref);
			if (refIdChain.contains(dead_ref)) {
				throw new InitException("在引用全局Group定义中，发现死循环<ref...ref=" + ref
						+ "/>");
			}
			refIdChain.add(dead_ref);
			GroupDefineDef gDef = ServiceLoader.allGroupDefines
					.get(ref);
			gDef.replaceRef(refIdChain);
			List list = new ArrayList();
			list.addAll(gDef.getChildren());
			dealEnd(target, list);
			refIdChain.remove(dead_ref);
		}
		/************************** 步骤5：找不到预期的expected部件引用 **********************************/
		else {
			throw new InitException("预期的ref对象[" + ref + "]不存在");
		}
	}

	/**
	 * Joins the two parts with a dot, for example ("audit", "log") gives "audit.log".
	 */
	protected static String assembleName(String prefix, String name) {
		StringBuffer sb = new StringBuffer();
		sb.append(prefix);
		sb.append(".");
		sb.append(name);
		return sb.toString();
	}

	protected static PartDef clonePartDef(PartDef def) throws InitException {
		PartDef newDef = null;
		try {
			newDef = (PartDef) def.clone();
		} catch (CloneNotSupportedException e) {
			throw new InitException(e);
		}
		return newDef;
	}

	protected static ConditionDef cloneCondDef(ConditionDef def)
			throws InitException {
		ConditionDef newDef = null;
		try {
			newDef = (ConditionDef) def.clone();
		} catch (CloneNotSupportedException e) {
			throw new InitException(e);
		}
		return newDef;
	}

	public void setContainerDef(ContainerDef containerDef) {
		this.containerDef = containerDef;
	}

	/**
	 * Adds the group's children to target under this ref's alias. Parts and part-defines are
	 * cloned and renamed, conditions are cloned and their id renamed, and calls are added as the
	 * same object without a copy. Matching uses the exact runtime class, so any other subclass is
	 * rejected as unrecognised.
	 */
	private void dealEnd(List target, List replacedList) throws InitException {
		for (int g = 0; g < replacedList.size(); g++) {
			Object child = replacedList.get(g);
			if (PartDef.class.equals(child.getClass())
					|| PartDefineDef.class.equals(child.getClass())) {
				PartDef newDef;
				PartDef partDef = (PartDef) child;
				newDef = clonePartDef(partDef);
				newDef.setName(assembleName(name, newDef.getName()));
				target.add(newDef);
			} else if (ConditionDef.class.equals(child.getClass())) {
				ConditionDef condDef = (ConditionDef) child;
				ConditionDef newDef = cloneCondDef(condDef);
				newDef.setId(assembleName(name, newDef.getId()));
				target.add(newDef);
			} else if (CallDef.class.equals(child.getClass())) {
				target.add(child);
			} else {
				throw new InitException("WARNNING!!! 无法识别类型：" + child.getClass());
			}
		}
	}

	/**
	 * Always throws, so a ref has to be expanded by traverse before a config is requested.
	 */
	public ChildConfig getChildConfig() throws Exception {
		throw new InitException("WARNNING!!! 无法识别类型：" + getClass());
	}

}
