/*
 * Holds one name/value param read from an XML element; init rejects a missing or empty name or
 * value and stores both trimmed.
 */
package com.dallanex.platform2.config.service;

import com.dallanex.platform2.exception.InitException;

import java.io.Serializable;

import org.jdom.Element;

public class ParamDef implements Serializable{

	private static final long serialVersionUID = -1382631464251290136L;
	String name;
	String value;
	
	protected void init(Element ele) throws InitException{
		String name = ele.getAttributeValue("name");
		if(name == null || name.equals("")) {
			throw new InitException("param元素的name属性必须填写");
		}
		String value = ele.getAttributeValue("value");
		if(value == null || value.equals("")) {
			throw new InitException("param元素的value属性必须填写");
		}
		// Trimming happens only after both checks have passed.
		name = name.trim();
		value = value.trim();
		setName(name);
		setValue(value);
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	
}
