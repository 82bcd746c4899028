/*
 * Builds ApplicationChildChain instances from service definitions held in the services map, keyed
 * by trimmed upper-case function code. createChildChain(funCode, map) checks that the code exists,
 * is open and accepts the map's accessType. It then derives a flow id, either by joining the map
 * values of dependency keys or by asking an ID implementation class. Next it looks up the matching
 * FlowDef, falling back to the "*" entry, and assembles a chain from that flow's children.
 * services, log, log4chain and wrapper must be set on the shared instance before chains are built.
 */
package com.dallanex.platform2.service.chain;

import com.dallanex.platform2.config.service.ChildDef;
import com.dallanex.platform2.config.service.FlowDef;
import com.dallanex.platform2.config.service.FlowIdDef;
import com.dallanex.platform2.config.service.ServiceDef;
import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.controller.Wrapper;
import com.dallanex.platform2.exception.InitException;
import com.dallanex.platform2.exception.RetCodeException;
import com.dallanex.platform2.loader.LoaderUtil;
import com.dallanex.platform2.service.ID;
import com.dallanex.platform2.service.IDWidget;
import com.dallanex.platform2.util.PrintUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class ApplicationChildChainFactory{
	
	/**
	 * Single shared instance, created lazily by the synchronized getInstance.
	 */
	private static ApplicationChildChainFactory _factory = null;

	/**
	 * Maps upper-case function code to ServiceDef; must be set through setServices before any
	 * lookup.
	 */
	protected Map services = null;

	protected Map counter = new HashMap();

	private Log log = null;

	private Log log4chain = null;

	private Wrapper wrapper = null;
	
	private ApplicationChildChainFactory() {

	}

	public synchronized static ApplicationChildChainFactory getInstance() {
		if (_factory == null) {
			_factory = new ApplicationChildChainFactory();
		}
		return _factory;
	}

	/** 是否存在该功能 */
	public boolean isFunCodeExist(String funCode){
		// Blank or null codes count as absent; others are matched after trimming and upper-casing,
		// so " pur " finds the key "PUR".
		if(funCode==null || "".equals(funCode.trim())){
			return false;
		}
		return services.containsKey(funCode.trim().toUpperCase());
	}
	/** 是否启用该功能 */
	public boolean isFunCodeOpen(String funCode) {
		// Looks up the code exactly as given, with no trimming or case change, so callers pass the
		// already normalised code, as createChildChain does.
		ServiceDef def = (ServiceDef)services.get(funCode);
		if(def==null){
			return false;
		}
		return def.isOpenBool();
	}
	/** 该功能是否支持某个接入类型 */
	public boolean isFunCodeHasRightAccessType(String funCode, String accessType) {
		ServiceDef def = (ServiceDef)services.get(funCode);
		if(def==null){
			return false;
		}
		// accessType must be non-null, since it is upper-cased before the membership test.
		return def.getAccessTypeList().contains(accessType.toUpperCase());
	}	
	
	/** 创建针对某个功能的具体的子chain */
	public ApplicationChildChain createChildChain(String name, String funCode, Map map) throws Exception{
		ApplicationChildChain chain = createChildChain(funCode, map);
		chain.setName(name);
		return chain;
	}
	
	/** 创建针对某个功能的具体的子chain */
	public ApplicationChildChain createChildChain(String funCode, Map map) throws Exception {
		if(funCode==null || "".equals(funCode.trim())){
			throw new InitException("没有功能码无法创建链！");
		}
		// Normalised once here so the following lookups, which do not normalise, all see the same
		// key.
		funCode = funCode.trim().toUpperCase();
		//* 功能是否存在*/
		if(!isFunCodeExist(funCode)){
			throw new RetCodeException(DataContext.CODE_FUNC_NOTEXIST);
		}
		//* 功能是否打开*/
		if(!isFunCodeOpen(funCode)){
			throw new RetCodeException(DataContext.CODE_FUNC_CLOSE);
		}
		//* 功能是否支持该接入方式*/
		if(!isFunCodeHasRightAccessType(funCode, (String)map.get("accessType"))){
			throw new RetCodeException(DataContext.CODE_FUNC_REJECTIVE_ACCESSTYPE);
		}
		ServiceDef def = (ServiceDef)services.get(funCode);
		//* 根据service中id的定义计算flowId（依赖字段拼接或由对应的实现类计算），然后通过flowId获取已经配置好的对应的flow*/
		FlowIdDef idDef = def.getFlowId();
		String flowId = null;
		Map data = null;
		
		// With depends, the flow id is the map value of each listed key, in list order, joined by
		// the separator: keys [type, channel] with values A and B and separator "_" give "A_B". A
		// missing key contributes the text "null".
		if(idDef.isUseDepends()){
			StringBuffer idTmp = new StringBuffer();
			List ds = idDef.getDependList();
			log.info("depends属性:"+ds);
			log.info("传入的map:"+map);
			for (int i = 0; i < ds.size(); i++) {
				Object key = ds.get(i);
				idTmp.append(map.get(key));
				if(i!=ds.size()-1){
					idTmp.append(idDef.getSeprator());
				}
			}
			flowId = idTmp.toString();
		}else{
			// Otherwise the configured ID class is loaded and built through its no-argument
			// constructor. Its IDWidget must return CODE_SUCC, or that code is thrown as a
			// RetCodeException; it may also supply data for the chain.
			Class clazz = LoaderUtil.load(idDef.getClazz());
			log.debug("class属性:"+clazz);
			ID id = (ID)clazz.newInstance();
			IDWidget widget = id.getId(map);
			String rc = widget.getRc();
			if(rc==null || "".equals(rc.trim())){
				throw new InitException("ID接口实现类未返回retCode:"+clazz);
			}
			rc = rc.trim();
			if(!DataContext.CODE_SUCC.equals(rc)){
				throw new RetCodeException(rc);
			}
			flowId = widget.getFlowId();
			data = widget.getData();
		}
		
			
		log.info("计算出flowId:"+flowId);
		// An unmatched flow id falls back to the flow registered under "*"; with neither, the
		// function is reported as nonexistent.
		Object flow = def.getFlows().get(flowId);
		if(flow==null){
			flow = def.getFlows().get("*");
		}
		if(flow==null){
            throw new RetCodeException(DataContext.CODE_FUNC_NOTEXIST);
        }
		
		FlowDef flowDef = (FlowDef)flow;
		log.info("匹配到flow id="+flowDef.getId());
		
		//* flow是否打开*/
		if(!flowDef.isOpenBool()){
			throw new RetCodeException(DataContext.CODE_FUNC_CLOSE);
		}
		
		log.debug("开始组装flow id="+flowDef.getId());
		List children = flowDef.getChildren();
		// The chain is named by function code here; the three-argument overload renames it
		// afterwards.
		ApplicationChildChain ch = createChildChain(funCode, children);
		ch.setExceptionHandler(flowDef.getExpHandler());
		// Only non-empty widget data is set on the chain, whose data otherwise stays null.
		if(data!=null && data.size()!=0) ch.setData(data);
		return ch;
	}
	
	/**创建child chain */
	public ApplicationChildChain createChildChain(String name, List children) throws Exception {
		// Each ChildDef contributes its ChildConfig in list order, which becomes the chain's run
		// order.
		ApplicationChildChain childChain = new ApplicationChildChain();
		for (int i = 0; i < children.size(); i++) {
			ChildDef child = (ChildDef) children.get(i);
			ChildConfig childConfig = child.getChildConfig();
			childChain.addChild(childConfig);
		}
		childChain.setName(name);
		childChain.setLog(log4chain);
		// A null factory wrapper leaves the chain's wrapper null, since
		// ApplicationChildChain.setWrapper ignores null.
		childChain.setWrapper(wrapper);
		return childChain;
	}

	public static void clear() {
		ApplicationChildChainFactory fac = getInstance();
		fac.services = null;
		fac.counter = new HashMap();
	}
	
	/**
	 * 检查某个功能是否存在，如果存在打印该功能内容，如果不存在返回false
	 */
	public boolean printServiceDef(String sid){
		// isFunCodeExist normalises the raw sid itself; the map lookup below needs the same
		// trimming and upper-casing.
		if(!isFunCodeExist(sid)){
			return false;
		}
		sid = sid.trim().toUpperCase();
		ServiceDef def = (ServiceDef)getServices().get(sid);
		PrintUtil.printServiceDef(def);
		return true;
	}
	
	/**
	 * 检查某个面向的flow配置是否存在，如果存在打印该FLOW的配置信息，否则返回FALSE
	 */
	public boolean printFlowDef(String sid,String fid){
		if(!isFunCodeExist(sid)){
			return false;
		}
		sid = sid.trim().toUpperCase();
		ServiceDef def = (ServiceDef)getServices().get(sid);
		// Flow ids are only trimmed, not upper-cased, so they must match the case of the
		// configured key.
		if(fid==null || "".equals(fid)){
			return false;
		}
		fid = fid.trim();
		if(!def.getFlows().containsKey(fid)){
			return false;
		}
		log.debug("┌                                        ┐");
		log.debug("  查看FlowDef对象");
		log.debug("  业务标识："+sid);
		log.debug("  流程标识："+fid);
		log.debug("└                                        ┘");
		FlowDef fDef = (FlowDef)def.getFlows().get(fid);
		PrintUtil.printFlow(fDef);
		return true;
	}
	
	public int getServiceDefSize(){
		return services.size();
	}
	public String getServiceDefNames(){
		// Each key is followed by a comma and a newline, including the last one.
		StringBuffer sb = new StringBuffer();
		for (Iterator iter = services.keySet().iterator(); iter.hasNext();) {
			Object key = iter.next();
			sb.append(key);
			sb.append(",\n");
		}
		return sb.toString();
	}
	
	public Map getServices() {
		return services;
	}

	public void setServices(Map services) {
		this.services = services;
	}


	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public Log getLog4chain() {
		return log4chain;
	}

	public void setLog4chain(Log log4chain) {
		this.log4chain = log4chain;
	}

	public Wrapper getWrapper() {
		return wrapper;
	}

	public void setWrapper(Wrapper wrapper) {
		this.wrapper = wrapper;
	}
}
