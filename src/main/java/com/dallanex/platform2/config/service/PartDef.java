/*
 * Holds one part entry read from a configuration element: its trimmed name, description, class
 * name and a map of parameter names to values. init fills the fields from the element. handlePart,
 * reached through handleChild, checks that the class can be loaded as a Part. getChildConfig wraps
 * the definition in an ApplicationPartConfig. When a container is expanded, traverse appends this
 * object as it is, while reference expansion adds renamed clones of it.
 */
package com.dallanex.platform2.config.service;

import com.dallanex.platform2.exception.InitException;
import com.dallanex.platform2.loader.LoaderUtil;
import com.dallanex.platform2.service.chain.ChildConfig;
import com.dallanex.platform2.service.part.ApplicationPartConfig;
import com.dallanex.platform2.service.part.Part;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class PartDef implements ChildDef, Serializable, Cloneable {

	private static final long serialVersionUID = -1497172066607831120L;

	private String name = null;

	private String desc = null;

	protected String clazz = null;

	/**
	 * Keyed by parameter name, and init rejects a second param whose name is already present.
	 */
	private Map params = new HashMap();

	private ContainerDef containerDef;

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map getParams() {
		return params;
	}

	public void setParams(Map params) {
		this.params = params;
	}

	/**
	 * The name is validated before anything is stored, so a missing or empty name fails with no
	 * fields set; the class attribute is stored as given and only checked later by handlePart.
	 */
	public void init(Element ele) throws InitException {
		String name = ele.getAttributeValue("name");
		if (null == name || "".equals(name)) {
			throw new InitException("part元素的name属性必须填写");
		}
		setName(name.trim());
		setDesc(ele.getAttributeValue("desc"));
		setClazz(ele.getAttributeValue("class"));
		List list = ele.getChildren("param");
		// 初始化参数内容
		for (int i = 0; i < list.size(); i++) {
			ParamDef paramDef = new ParamDef();
			paramDef.init((Element) list.get(i));
			// Duplicates are found by map key, so two param elements with the same name abort init
			// rather than the later value overwriting the first.
			if (getParams().containsKey(paramDef.getName())) {
				throw new InitException("part[" + getName() + "]中的参数[" + paramDef.getName() + "]重复配置");
			}

			getParams().put(paramDef.getName(), paramDef.getValue());
		}

	}

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof PartDef)) {
			return false;
		}
		PartDef partDef = (PartDef) obj;
		// Equality depends only on name and class; description, parameters and container are
		// ignored.
		if (name.equals(partDef.getName()) && clazz.equals(partDef.getClazz())) {
			return true;
		} else {
			return false;
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("PartDef[");
		sb.append("name=");
		sb.append(name);
		sb.append(", clazz=");
		sb.append(clazz);
		sb.append(", desc=");
		sb.append(desc);
		sb.append(", params=");
		sb.append(params);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Object.clone makes a shallow copy, so renaming the copy leaves this name unchanged, but both
	 * objects share one params map.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public PartDef handlePart() throws InitException {
		// part元素class属性校验
		if (null == clazz || "".equals(clazz)) {
			throw new InitException("part元素的class属性必须填写");
		}
		checkPartClassTrueAndValid(getName(), clazz);
		return this;
	}

	/**
	 * 校验part元素中的class定义的是否为Part接口的实现
	 * 
	 * @param name
	 * @param clazzStr
	 * @throws InitException
	 */
	protected void checkPartClassTrueAndValid(String name, String clazzStr)
			throws InitException {
		try {
			// Making and destroying a throwaway instance proves the class has an accessible no-arg
			// constructor and implements Part; a failed cast ends in the ClassCastException branch
			// below.
			Class clazz = LoaderUtil.load(clazzStr);
			Part part = (Part) clazz.newInstance();
			part.destroy();//校验结束
			part = null;
		} catch (ClassNotFoundException e) {
			throw new InitException("<part name=\"" + name + "\".../>元素的class配置错误：类不存在。\n"
					+ e.getMessage());
		} catch (InstantiationException e) {
			throw new InitException("<part name=\"" + name + "\".../>元素的class配置错误：无法实例化。\n"
					+ e.getMessage());
		} catch (IllegalAccessException e) {
			throw new InitException("<part name=\"" + name + "\".../>元素的class配置错误：访问非法。\n"
					+ e.getMessage());
		} catch (ClassCastException e) {
			throw new InitException("<part name=\"" + name
					+ "\".../>元素的class配置错误：不是com.dallanex.platform2.service.part.Part接口的实现。\n"
					+ e.getMessage());
		}
	}

	public ChildDef handleChild() throws InitException {
		return handlePart();
	}

	/**
	 * 展开只需要添加自己
	 * 
	 * @param target
	 * @param refIdChain
	 * @throws InitException
	 */
	public void traverse(List target, List refIdChain) throws InitException {
		// A part is already a leaf, so expanding it adds exactly this instance and never consults
		// the reference chain.
		target.add(this);
	}

	public void setContainerDef(ContainerDef containerDef) {
		this.containerDef = containerDef;
	}

	public ChildConfig getChildConfig() throws Exception {
		try {
			return new ApplicationPartConfig(this);
		} catch (Exception e) {
			throw e;
		}
	}
}
