/*
 * Holds a reusable group of child definitions, identified by id, owned either by one service or by
 * a whole services file. init builds a ChildDef for each child element and stores the trimmed id.
 * handleGroupDefine replaces each child with its handled form, and replaceRef expands references
 * into a flat list and rejects repeated part names. Whether serviceDef or servicesDef is set
 * decides what getGroupDefines and getPartDefines return and how the duplicate-name message reads.
 */
package com.dallanex.platform2.config.service;

import com.dallanex.platform2.controller.LogManager;
import com.dallanex.platform2.exception.InitException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.jdom.Element;

public class GroupDefineDef implements ContainerDef, Serializable {

	private static final long serialVersionUID = 4062837695510482230L;
	
	private String id;
	/**
	 * Starts as an empty list, so a group with no child elements can still be handled and
	 * expanded.
	 */
	private List<ChildDef> children = new ArrayList<ChildDef>();
	private ServiceDef serviceDef=null;
	private ServicesDef servicesDef=null;
	
	//初始化日志
	private static transient Log log = LogManager.getInstance().getLog_init();
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List getChildren() {
		return children;
	}

	public void setChildren(List children) {
		this.children = children;
	}

	protected void init(Element ele) throws InitException{
		String id = ele.getAttributeValue("id");
		// The emptiness check runs on the raw id, before the trim below.
		if(id == null || "".equals(id)) {
			throw new InitException("group-define元素的id属性必须填写");
		}
		List<Element> eles = ele.getChildren();
		for (int i = 0; i < eles.size(); i++) {
			ChildDef childDef = ChildDefFactory.createChildDef(eles.get(i), this);
			if (null == children){
				children = new ArrayList<ChildDef>();
			}
			children.add(childDef);
		}
		id = id.trim();
		setId(id);
	}
	
	@Override
	public boolean equals(Object obj){
		if(!(obj instanceof GroupDefineDef)) {
			return false;
		}
		GroupDefineDef groupDefineDef = (GroupDefineDef) obj;
		if(id.equals(groupDefineDef.getId()) 
				&& children.equals(groupDefineDef.getChildren())) {
			return true;
		}		
			return false;
	}
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("GroupDef[");
		sb.append("id=");
		sb.append(id);
		sb.append(", children=");
		sb.append(children);
		sb.append("]");
		return sb.toString();
	}	
	
	public GroupDefineDef handleGroupDefine() throws InitException{
		List<ChildDef> ch = new ArrayList<ChildDef>();
		// Handled children keep their positions in a new list that then replaces the old one.
		for (int i = 0; i < children.size(); i++) {
			ChildDef childDef = children.get(i);
			ChildDef child = childDef.handleChild();
			ch.add(i, child);
		}
		//替换children
		children = ch;
		return this;
	}
	
	/**
	 * <descript>
	 * refer的替换，精确展开
	 * </descript>
	 * <input>
	 * [refIdChain] 引用id链
	 * </input>
	 */
	public void replaceRef(List refIdChain) throws InitException{
		// Appends this group's id to the shared reference chain before expanding the children.
		refIdChain.add(id);
		@SuppressWarnings("unchecked")
		List newChildren = new ArrayList();
		for(int i=0; i<children.size(); i++){
			List target = new ArrayList();
			children.get(i).traverse(target, refIdChain);
			newChildren.addAll(target);
		}
		//判定name重复
		List tmpList = new ArrayList();
		for(int i=0; i<newChildren.size(); i++){
			Object child = newChildren.get(i);
			if (PartDef.class.equals(child.getClass()) || PartDefineDef.class.equals(child.getClass())){
				String name = ((PartDef) child).getName();
				if (tmpList.contains(name)) {
					String exception = null;
					// When both owners are set, the service message overwrites the file message;
					// when neither is set, the exception carries a null message.
					if(servicesDef!=null){
						exception = "name为[" + name + "]的part元素在文件["+servicesDef.getFilePath()+"]中重复配置";
					}
					if(serviceDef!=null){
						exception = "name为[" + name + "]的part元素在service["+serviceDef.getId()+"]中重复配置,配置文件为["+serviceDef.getServicesDef().getFilePath()+"]";
						
					}
					
					throw new InitException(exception);
				} else {
					tmpList.add(name);
				}
			}
		}
		
		setChildren(newChildren);
		log.debug( "┣━━━━━━━━━━ 替换<group-define id=" + id + " ...>，引用轨迹：" + refIdChain);
	}	
	
	public List<GroupDefineDef> getGroupDefines() {
		// A group owned only by a services file has no service, so this returns null.
		if(serviceDef==null){
			return null;
		}
		return serviceDef.getGroupDefines();
	}

	public List<PartDefineDef> getPartDefines() {
		if(serviceDef==null){
			return null;
		}
		return serviceDef.getPartDefines();
	}

	void setServiceDef(ServiceDef serviceDef) {
		this.serviceDef = serviceDef;
	}
	
	void setServicesDef(ServicesDef servicesDef) {
		this.servicesDef = servicesDef;
	}

	public ServicesDef getServicesDef() {
		return servicesDef;
	}
	
}
