/*
 * Routes request and response maps to View implementations chosen by each map's "accessType"
 * value. init stores a table from access-type keys to class names in the static views field.
 * handleIn and handleOut look up the upper-cased type, then load and instantiate the class through
 * LoaderUtil, hand it the static log and delegate to it. setLog must run before init, because init
 * logs through log, and init must run before any handling, because every lookup reads views.
 */
package com.dallanex.platform2.view;

import com.dallanex.platform2.exception.InitException;
import com.dallanex.platform2.loader.LoaderUtil;

import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 接入方式控制器，负责初始化“接入方式”。并根据输入map中的接入方式string生成相应的接入处理类<code>View</code>。<br>
 *
 */
public abstract class ViewController {
	/** 接入方式与view层接口具体处理类的映射关系 */
	static Map views = null;
	/** 日志处理类 */
	protected static Log log = null;

	/**
	 * init方法实现“接入方式”与“接入处理器”映射关系的初始化工作。将数据缓存在 views 中。<br>
	 * @param accessType_view_mapping “接入方式”与“View层处理类”的对应关系。key为“接入方式”，value为“view层处理类”的全路径。
	 * @throws InitException
	 */
	public static void init(Map accessType_view_mapping) throws InitException {
		// 将接入方式与接入处理器的对应关系放到views中
		if(accessType_view_mapping == null){
			throw new InitException("“接入方式”与“接入处理器”的对应关系不能为null！");
		}
		// The caller's map is kept by reference, so later changes to it change lookups.
		views = accessType_view_mapping;
		log.debug("VIEW:“接入方式”与“view层接口具体处理类”的对应关系 ok");
		log.debug("VIEW:" + getViews());
	}

	public static Map getViews() {
		return views;
	}

	/**
	 * handleIn根据map中的accessType信息，生成相应的view处理实例，并调用其中的handleIn方法。<br>
	 * @param map Map
	 * @return Map
	 * @throws Exception
	 */
	public static Map handleIn(Map map) throws Exception {
		// Unlike handleOut there is no blank check here, so a missing accessType reaches
		// toUpperCase in getViewInstance and throws NullPointerException.
		String accessType = (String) map.get("accessType");
		View view = getViewInstance(accessType);
		if ( null == view ) {
			return map;
		} else {
			return view.handleIn(map);
		}
	}

	/**
	 * handleOut根据map中的accessType信息，生成相应的view处理实例，并调用其中的handleOut方法。<br>
	 * 如果accessType为空，不做接入方式的格式化，直接返回。
	 * @param map Map
	 * @return Map
	 * @throws Exception
	 */
	public static Map handleOut(Map map) throws Exception {
		String accessType = (String) map.get("accessType");
		// 没有接入方式的协议（如系统内部主动发起的）直接返回不处理
		if(accessType==null||"".equals(accessType.trim())) return map;
		View view = getViewInstance(accessType);
		if ( null == view ) {
			return map;
		} else {
			return view.handleOut(map);
		}
	}
	
	/**
	 * 根据传入的accessType返回对应的view层接口实例，无对应处理类时返回null
	 * @param accessType
	 */
	protected static View getViewInstance(String accessType) throws Exception {
		// Keys are upper-cased before lookup, so "web" finds an entry stored as "WEB" but never
		// one stored as "web".
		String clazz = (String) views.get(accessType.toUpperCase());
		if ( null != clazz && !"".equals(clazz.trim()) ) {
			Class c = LoaderUtil.load(clazz);
			// A fresh instance is created on every call, which requires a no-argument constructor.
			View view = (View) c.newInstance();
			view.setLog(log);
			return view;
		} else {
			return null;
		}
	}
	
	public static Log getLog() {
		return log;
	}
	
	public static void setLog(Log log) {
		ViewController.log = log;
	}
}
