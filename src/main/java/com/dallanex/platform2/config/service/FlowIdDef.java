/*
 * Describes how a flow id is produced, either from a list of dependent field names or from a user
 * class implementing ID. init copies the depends, separator and class attributes. handleFlowId
 * must follow: it validates them, sets useDepends, and either splits depends into dependList or
 * checks that the class loads and instantiates. Exactly one of depends and class is allowed, and a
 * separator is allowed only alongside depends.
 */
package com.dallanex.platform2.config.service;

import com.dallanex.platform2.exception.InitException;
import com.dallanex.platform2.loader.LoaderUtil;
import com.dallanex.platform2.service.ID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class FlowIdDef implements Serializable {

	private static final long serialVersionUID = -9215238787068674566L;
	
	//批量依赖的id列表，比如accountid,item_info
	String depends;
	
	//depend列表
	List dependList;
	
	//多个id之间的分隔符
	String seprator;
	
	//用户自定义flow_id的全类名
	String clazz;
	
	//描述相关的属性
	String desc;
	
	//配置决定是否需要使用
	boolean useDepends;
	
	private ServiceDef serviceDef;

	
	//get & set
	
	public boolean isUseDepends() {
		return useDepends;
	}

	public void setUseDepends(boolean useDepends) {
		this.useDepends = useDepends;
	}
	
	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getDepends() {
		return depends;
	}

	public void setDepends(String depends) {
		this.depends = depends;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSeprator() {
		return seprator;
	}

	public void setSeprator(String seprator) {
		this.seprator = seprator;
	}

	public List getDependList() {
		return dependList;
	}

	public void setDependList(List dependList) {
		this.dependList = dependList;
	}
	
	//method
	
	protected void init(Element ele){
		// Values are stored untrimmed, and nothing is checked until handleFlowId runs.
		setDepends(ele.getAttributeValue("depends"));
		setSeprator(ele.getAttributeValue("separator"));
		setClazz(ele.getAttributeValue("class"));
	}
	
	@Override
	public boolean equals(Object obj){
		if(!(obj instanceof FlowIdDef)) { return false; }
		FlowIdDef flowIdDef = (FlowIdDef) obj;
		if(dependList != null && !dependList.equals(flowIdDef.getDependList())) { return false; }
		// Comparison relies on exactly one of depends and clazz being empty, as enforced in
		// handleFlowId. If both are null, this throws NullPointerException.
		if((((depends == null || "".equals(depends)) && clazz.equals(flowIdDef.getClazz())) ||
			((clazz == null || "".equals(clazz)) && depends.equals(flowIdDef.getDepends()))) && useDepends == flowIdDef.useDepends) { return true; }
		return false;
	}
	
	
	public FlowIdDef handleFlowId() throws InitException{
		// Leading commas are stripped only in this local copy; the depends field keeps its raw
		// text.
		String depends = getRidOfStartComma(getDepends());
		String sep = getSeprator();
		String clazz = getClazz();
		boolean emptyDepends =  (depends == null) || ("".equals(depends));
		boolean emptySeprator =  (sep == null) || ("".equals(sep));
		boolean emptyClazz =  (clazz == null) || ("".equals(clazz));
		// The rules are checked in order: separator without depends, then neither attribute set,
		// then both set. The first rule that fails throws.
		if(!emptySeprator && emptyDepends) {
			throw new InitException("flowId元素配置了depends属性才能配置seprator属性");
		}
		if(emptyDepends && emptyClazz) {
			throw new InitException("flowId元素的depends和class属性至少要配置一项");
		}
		if(!emptyDepends && !emptyClazz) {
			throw new InitException("flowId元素的depends和class属性不能同时配置");
		}
		
		 
		// With depends set, useDepends becomes true and dependList is filled. Otherwise useDepends
		// is false and the class is checked.
		if(!emptyDepends){
			//如果配置了depends，则分隔符默认为逗号，如果有想用其他分隔符，配置即可
			if(emptySeprator){
				setSeprator(",");
			}
			// The split always uses a comma and keeps tokens untrimmed, so ",accountid, item_info"
			// gives ["accountid", " item_info"].
			String[] ds = depends.split(",");
			List tmpList = new ArrayList();
			for(int i=0;i<ds.length;i++){
				tmpList.add(ds[i]);
			}
			setUseDepends(true);	
			setDependList(tmpList);
		} else {
			//使用用户自定义的ID
			setUseDepends(false);
			//调用class的有效性验证方法
			checkFlowIdClassTrueAndValid(clazz);
		}
		return this;
	}
	
	/**
	 * Strips leading commas the same way as in FlowDef; null and empty input pass through.
	 */
	static String getRidOfStartComma(String source) {
		if (source == null || source.length() == 0 )
			return source;
		else if (source.charAt(0) == ',')
			return getRidOfStartComma(source.substring(1));
		else
			return source;
	}	
	
	/**
	 * Builds one instance of the named class, calls destroy on it and drops it, which shows the
	 * class loads, instantiates and implements ID. Each caught failure becomes an InitException
	 * that names its cause.
	 */
	static void checkFlowIdClassTrueAndValid(String clazzStr) throws InitException{
		try{
			Class clazz = LoaderUtil.load(clazzStr);
			ID id = (ID)clazz.newInstance();
			//destroy
			id.destroy();
			id = null;
		}catch (ClassNotFoundException e) {
			throw new InitException("<flowId/>元素的class配置错误：类不存在。\n" + e.getMessage());
		}catch (InstantiationException e) {
			throw new InitException("<flowId/>元素的class配置错误：无法实例化。\n" + e.getMessage());
		}catch (IllegalAccessException e) {
			throw new InitException("<flowId/>元素的class配置错误：访问非法。\n" + e.getMessage());
		}catch(ClassCastException e){
			throw new InitException("<flowId/>元素的class配置错误：不是com.dallanex.platform2.service.ID接口的实现。\n" + e.getMessage());
		}
	}


	public ServiceDef getServiceDef() {
		return serviceDef;
	}

	public void setServiceDef(ServiceDef serviceDef) {
		this.serviceDef = serviceDef;
	}
	
}
