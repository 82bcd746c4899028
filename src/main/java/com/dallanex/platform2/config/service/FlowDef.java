/*
 * Holds one flow element of a service configuration, read from XML and then prepared in stages.
 * init stores the raw id, open, accessTypes and exceptionHandler attributes and builds one child
 * definition per child element. handleFlow then turns open into a boolean and accessTypes into a
 * list of upper-case codes, replaces each child with its handled form, and loads the exception
 * handler class. replaceRef later expands each child into its referenced content and rejects part
 * names that repeat. The parent ServiceDef must be set through setServiceDef before the group and
 * part definitions are read or a duplicate-name error is raised.
 */
package com.dallanex.platform2.config.service;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.controller.LogManager;
import com.dallanex.platform2.exception.InitException;
import com.dallanex.platform2.loader.LoaderUtil;
import com.dallanex.platform2.service.ExceptionHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.jdom.Element;

public class FlowDef implements ContainerDef, Serializable{

	private static final long serialVersionUID = -3094352722954435657L;

	//flow名称，不能为空
	String id;

	//open:[T/true/TRUE/Y]，true，调用逻辑；false，直接跳过该元素
	String open;
	//openBool
	boolean openBool;

	//accessTypes字符串
	String accessTypes;

	//接入方式，应该都是大写
	List accessTypeList;
	
	//父节点
	private ServiceDef serviceDef;

	//必须有，不能为空
	List<ChildDef> children;
	
	//EH类
	private String exceptionHandler;
	
	/**
	 * Built from exceptionHandler by handleFlow; it stays null when the attribute is absent or the
	 * class cannot be loaded or instantiated.
	 */
	private ExceptionHandler expHandler;

	//初始化日志
	private static transient Log log = LogManager.getInstance().getLog_init();

	//get & set

	public String getAccessTypes() {
		return accessTypes;
	}

	public void setAccessTypes(String accessTypes) {
		this.accessTypes = accessTypes;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public List getChildren() {
		return children;
	}

	public void setChildren(List children) {
		this.children = children;
	}

	public List getAccessTypeList() {
		return accessTypeList;
	}

	public void setAccessTypeList(List accessTypeList) {
		this.accessTypeList = accessTypeList;
	}

	public boolean isOpenBool() {
		return openBool;
	}

	public void setOpenBool(boolean openBool) {
		this.openBool = openBool;
	}

	/**
	 * 初始化flow元素属性，包括id、open、accessTypes。
	 *
	 * @param ele	XML配置文档flow元素对象
	 * @throws InitException	id属性为空，抛出
	 */
	protected void init(Element ele) throws InitException {
		// The id is checked first, so a flow without an id fails before any child is created.
		String id = ele.getAttributeValue("id");
		if (id == null || "".equals(id)) {
			throw new InitException("flow元素的id属性必须填写");
		}
		List<Element> eles = ele.getChildren();

		for (int i = 0; i < eles.size(); i++) {
			// Each child element becomes a ChildDef through the factory, with this flow passed as
			// its container.
			ChildDef childDef = ChildDefFactory.createChildDef(eles.get(i), this);
			// children stays null when the element has no child elements.
			if (null == children) {
				children = new ArrayList<ChildDef>();
			}
			children.add(childDef);
		}
		setId(id);
		setOpen(ele.getAttributeValue("open"));
		setAccessTypes(ele.getAttributeValue("accessTypes"));
		exceptionHandler = ele.getAttributeValue("exceptionHandler");
	}

	/**
	 * 判断是否相等
	 *
	 * @param obj	判断的对象
	 * @return 	相等true, 否则false
	 */
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof FlowDef)) {
			return false;
		}

		FlowDef flowDef = (FlowDef) obj;
		// Ids are always compared. open, accessTypes, accessTypeList and children are compared
		// only when they are set on this object, so a null here matches any value on the other
		// side.
		if(!id.equals(flowDef.getId())) {
			return false;
		}

		if(null != open && !open.equals(flowDef.getOpen())) {
			return false;
		}

		if(null != accessTypes && !accessTypes.equals(flowDef.getAccessTypes())) {
			return false;
		}

		if(openBool != flowDef.openBool) {
			return false;
		}

		if(null != accessTypeList && !accessTypeList.equals(flowDef.getAccessTypeList())) {
			return false;
		}

		if(null != children && !children.equals(flowDef.getChildren())) {
			return false;
		}
		
		return true;

	}

	/**
	 * 处理flow元素逻辑
	 */
	public FlowDef handleFlow() throws InitException {
		//处理open
		boolean open = getAttr_Open(getOpen());
		// A missing open attribute counts as true; see getAttr_Open.
		setOpenBool(open);

		//处理accessTypes
		List accessTypes = getAttr_AccessTypes(getAccessTypes());
		setAccessTypeList(accessTypes);
		
		//处理children
		List<ChildDef> ch = new ArrayList<ChildDef>();
		// Handled children go into a new list at the same positions, and that list then replaces
		// the raw one.
		for (int i = 0; i < children.size(); i++) {
			ChildDef childDef = children.get(i);
			ChildDef child = childDef.handleChild();
			ch.add(i, child);
		}
		//替换children
		children = ch;
		// The handler class is loaded only when the attribute was given.
		if(exceptionHandler != null) {
			expHandler = getExceptionHandler();
		}
		
		return this;
	}
	
	/**
	 * Loads the configured class by name and instantiates it. Each of the three caught reflective
	 * failures is logged and yields null instead of an exception, so handleFlow carries on.
	 */
	private ExceptionHandler getExceptionHandler() {
		ExceptionHandler exceptionHandler = null;
		try {
			exceptionHandler = (ExceptionHandler) LoaderUtil
					.load(this.exceptionHandler).newInstance();
		} catch (InstantiationException e) {
			log.error("监控规则类无法实例化"+this.exceptionHandler);
		} catch (IllegalAccessException e) {
			log.error("监控规则类无权访问："+this.exceptionHandler);
		} catch (ClassNotFoundException e) {
			log.error("监控规则类不存在："+this.exceptionHandler);
		} 
		return exceptionHandler;
	}

	//辅助方法

	/**
	 * 判断配置open属性是否符合规范
	 *
	 * @param open	传入需要判断的查询字符串
	 * @return 	符合规范时True,否则false
	 * @throws InitException 不符合规范时,程序抛异常
	 */
	static boolean getAttr_Open(String open) throws InitException {
		// Null or empty means open. Otherwise the value is trimmed and upper-cased before
		// matching, so " y " gives true and "n" gives false, while anything else, such as "yes",
		// throws.
		if(open == null || "".equals(open)) {
			return true;
		} else if("TRUE".equals(open.trim().toUpperCase())) {
			return true;
		} else if("FALSE".equals(open.trim().toUpperCase())) {
			return false;
		} else if("T".equals(open.trim().toUpperCase())) {
			return true;
		} else if("F".equals(open.trim().toUpperCase())) {
			return false;
		} else if("Y".equals(open.trim().toUpperCase())) {
			return true;
		} else if("N".equals(open.trim().toUpperCase())) {
			return false;
		} else {
			throw new InitException("open属性为["+open+"]配置错误，请选择[TRUE][FALSE][Y][N][T][F]填写，或不配置open属性");
		}
	}

	/**
	 * 接入方式在Java文件转化为List类型
	 *
	 * @param accessTypes	传入需要进行处理的接入方式
	 * @return 	转化后的List类型
	 * @throws InitException 传入的接入方式不符合规范的话，程序将抛异常
	 */
	@SuppressWarnings("unchecked")
	static List getAttr_AccessTypes(String accessTypes) throws InitException {
		// Leading commas are removed first, so ",,," becomes empty and takes the default branch
		// below.
		accessTypes =  getRidOfStartComma(accessTypes);
		List tmpList = new ArrayList();
		// A missing or empty attribute yields all ten access type constants.
		if (accessTypes == null || "".equals(accessTypes)) {
			//accesstypes没有配置，则默认表示一切接入方式都接入
			tmpList.add(DataContext.ACCESSTYPE_SMS);
			tmpList.add(DataContext.ACCESSTYPE_WAP);
			tmpList.add(DataContext.ACCESSTYPE_WEB);
			tmpList.add(DataContext.ACCESSTYPE_IVR);
			tmpList.add(DataContext.ACCESSTYPE_STK);
			tmpList.add(DataContext.ACCESSTYPE_GPRS);
			tmpList.add(DataContext.ACCESSTYPE_USSD);
			tmpList.add(DataContext.ACCESSTYPE_POS);
			tmpList.add(DataContext.ACCESSTYPE_ORG);
			tmpList.add(DataContext.ACCESSTYPE_CHANNEL);
		}else {
			// Each comma-separated token is trimmed and upper-cased before validation, so "m, w"
			// yields ["M", "W"] if isLegalAccessType accepts both. The first rejected token
			// aborts, and the message shows the whole attribute.
			String [] ats = accessTypes.split(",");
			for(int i = 0; i < ats.length; i++) {
				String type = ats[i].trim().toUpperCase();
				//执行前判断accessTypes的合法性
				if(DataContext.isLegalAccessType(type)){
					tmpList.add(type);
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append("accessTypes属性[");
					sb.append(accessTypes);
					sb.append("]配置错误，接入方式用单字母表示，不同的接入方式之间用逗号分隔");
					sb.append("（M -- sms, Q -- wap, W -- web, V -- ivr,");
					sb.append(" T -- 来自STK卡中的请求, G -- GPRS/KJAVA, U -- USSD, P -- Pos机, B -- 组织）");
					throw new InitException(sb.toString());
				}
			}
		}
		return tmpList;
	}

	/**
	 * 切除字符串前面逗号，如",,222"切除前面逗号，成为"222"
	 *
	 * @param source	传入需要进行处理的字符串
	 * @return 	切除前面逗号后的字符串
	 */
	static String getRidOfStartComma(String source) {
		// Recurses once per leading comma; null and empty input are returned unchanged.
		if(source == null || source.length() == 0 )
			return source;
		else if (source.charAt(0) == ',')
			return getRidOfStartComma(source.substring(1));
		else
			return source;
	}

	/**
	 * getGroupDefines, getPartDefines and the duplicate-name error in replaceRef all read
	 * serviceDef, so it must be set before any of them.
	 */
	public void setServiceDef(ServiceDef serviceDef) {
		this.serviceDef = serviceDef;
	}

	@SuppressWarnings("unchecked")
	public List<GroupDefineDef> getGroupDefines() {
		return serviceDef.getGroupDefines();
	}

	@SuppressWarnings("unchecked")
	public List<PartDefineDef> getPartDefines() {
		return serviceDef.getPartDefines();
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
		// The flow id is appended to the caller's chain, which therefore grows across nested calls
		// and appears in the debug line.
		refIdChain.add(id);
		@SuppressWarnings("unchecked")
		List newChildren = new ArrayList();
		List flowChildren = this.getChildren();
		// A child may expand into several definitions; the results are flattened in child order.
		for(int i=0; i<flowChildren.size(); i++){
			List innerList = replaceRefChildren(flowChildren.get(i), refIdChain);
			newChildren.addAll(innerList);
		}
		//判定name重复
		List tmpList = new ArrayList();
		for(int i=0; i<newChildren.size(); i++){
			Object child = newChildren.get(i);
			// Only objects whose exact class is PartDef or PartDefineDef take part in the name
			// check, and the first repeated name throws.
			if (PartDef.class.equals(child.getClass()) || PartDefineDef.class.equals(child.getClass())){
				String name = ((PartDef) child).getName();
				if (tmpList.contains(name)) {
					throw new InitException("name为[" + name + "]的part元素在服务[" + serviceDef.getId()+ "]中，flow[" + id + "]中重复配置");
				} else {
					tmpList.add(name);
				}
			}
		}
		
		setChildren(newChildren);
		log.debug( "┣━━━━━━━━━━ 替换<flow id=" + id + " ...>，引用轨迹：" + refIdChain);
	}
	
	/**
	 * <descript>
	 * 引用替换
	 * </descript>
	 * <input>
	 * [obj] 子元素
	 * [refIdChain] 引用id链
	 * </input>
	 */
	public List replaceRefChildren(Object obj, List refIdChain) throws InitException{
		List target = new ArrayList();
		// The argument must be a ChildDef. Its traverse fills the fresh list, which is returned
		// even if it stays empty.
		ChildDef childDef = (ChildDef) obj;
		childDef.traverse(target, refIdChain);
		return target;
	}

	public ExceptionHandler getExpHandler() {
		return expHandler;
	}

	public void setExpHandler(ExceptionHandler expHandler) {
		this.expHandler = expHandler;
	}
}
