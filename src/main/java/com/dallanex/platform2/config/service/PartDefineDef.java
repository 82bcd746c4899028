/*
 * Variant of the part definition for part-define elements: its error messages name part-define,
 * and handlePartDefine applies the same class check as a part.
 */
package com.dallanex.platform2.config.service;

import com.dallanex.platform2.exception.InitException;

import java.util.List;

import org.jdom.Element;

public class PartDefineDef extends PartDef {

	private static final long serialVersionUID = 5281723534355327496L;

	public PartDefineDef handlePartDefine() throws InitException {
		// part-define元素class属性校验
		if (null == clazz || "".equals(clazz)) {
			throw new InitException("part-define元素的class属性必须填写");
		}
		checkPartClassTrueAndValid(getName(), clazz);
		return this;
	}

	public void init(Element ele) throws InitException {
		String name = ele.getAttributeValue("name");
		if (null == name || "".equals(name)) {
			throw new InitException("part-define元素的name属性必须填写");
		}
		setName(name.trim());
		setDesc(ele.getAttributeValue("desc"));
		setClazz(ele.getAttributeValue("class"));
		List list = ele.getChildren("param");
		// Unlike a part, duplicate param names are not rejected here; HashMap.put keeps the value
		// of the last param with that name.
		for (int i = 0; i < list.size(); i++) {
			ParamDef paramDef = new ParamDef();
			paramDef.init((Element) list.get(i));
			getParams().put(paramDef.getName(), paramDef.getValue());
		}
	}

}
