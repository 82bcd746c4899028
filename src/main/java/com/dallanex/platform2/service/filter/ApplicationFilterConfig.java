/*
 * Holds a filter's definition and the live filter instance built from it, and serves the
 * definition's parameters to that filter. Setting a non-null definition, including through the
 * constructor, immediately loads the named class, injects the wrapper and its filter log, and
 * calls init with this config. Setting a null definition or calling release destroys the current
 * instance.
 */
package com.dallanex.platform2.service.filter;

import com.dallanex.platform2.config.filter.FilterDef;
import com.dallanex.platform2.controller.Wrapper;
import com.dallanex.platform2.loader.LoaderUtil;
import com.dallanex.platform2.service.ComponentException;
import com.dallanex.platform2.util.Enumerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;

/**
 * 取得Filter类的配置信息的类
 */
public final class ApplicationFilterConfig implements FilterConfig,
		Serializable {

	private static final long serialVersionUID = -7926853887733353793L;
	/**
	 * Filter类的实例
	 */
	protected transient AbstractFilter filter = null;

	/**
	 * Filter类的定义信息
	 */
	private FilterDef filterDef = null;

	/**
	 * Wrapper信息
	 */
	private Wrapper wrapper;

	/**
	 * @param filterDef
	 * @param wrapper
	 * @throws ClassCastException
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public ApplicationFilterConfig(FilterDef filterDef, Wrapper wrapper)
			throws ClassCastException, ClassNotFoundException,
			IllegalAccessException, InstantiationException, ComponentException {
		super();
		// The wrapper must be set before setFilterDef, because getFilter reads it to configure the
		// new filter.
		this.wrapper = wrapper;
		setFilterDef(filterDef);
	}

	/**
	 * 返回该Filter类的名称
	 */
	public String getName() {
		return filterDef.getName();
	}

	/**
	 * 返回Filter中某个配置参数
	 * 
	 * @param name
	 * @return
	 */
	public String getInitParameter(String name) {
		Map map = filterDef.getParameterMap();
		// With no parameter map, every lookup returns null.
		if (map == null)
			return (null);
		else
			return ((String) map.get(name));
	}

	/**
	 * 返回该Filter中所有的配置参数的名称
	 * 
	 * @return
	 */
	public Enumeration getInitParameterNames() {
		Map map = filterDef.getParameterMap();
		// With no parameter map, the result is an empty enumeration rather than null.
		if (map == null)
			return (new Enumerator(new ArrayList()));
		else
			return (new Enumerator(map.keySet()));
	}

	/**
	 * 返回该Filter的实现类
	 * 
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 * @throws ClassCastException
	 */
	public Filter getFilter() throws ClassCastException,
			ClassNotFoundException, IllegalAccessException,
			InstantiationException, ComponentException {
		String filterClass = filterDef.getClazz();
		Class clazz = LoaderUtil.load(filterClass);
		// Each call creates and initialises a new instance and stores it in filter, where release
		// and setFilterDef later destroy it. A class that is not an AbstractFilter fails here with
		// ClassCastException.
		filter = (AbstractFilter) clazz.newInstance();
		filter.setWrapper(wrapper);
		filter.setLog(wrapper.getLog_filter());
		filter.init(this);
		return (filter);
	}

	/**
	 * @return Returns the filterDef.
	 */
	public FilterDef getFilterDef() {
		return filterDef;
	}

	/**
	 * Release any allocated resources that this instance is using.
	 */
	public void release() {
		// filter is transient, so after deserialization it is null and destroy is skipped.
		if (filter != null) {
			filter.destroy(); // 删除实现类的资源
		}
		filter = null;
	}

	/**
	 * @param filterDef
	 *            The filterDef to set.
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 * @throws ClassCastException
	 */
	public void setFilterDef(FilterDef filterDef) throws ClassCastException,
			ClassNotFoundException, IllegalAccessException,
			InstantiationException, ComponentException {
		this.filterDef = filterDef;
		// Clearing the definition also destroys the current filter, so the filter does not outlive
		// its configuration.
		if (this.filterDef == null) {
			if (this.filter != null) {
				this.filter.destroy();
			}
			this.filter = null;
		} else {
			getFilter();
		}
	}

	/**
	 * 打印该Filter配置的信息
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("ApplicationFilterConfig[");
		sb.append("filterName=");
		sb.append(filterDef.getName());
		sb.append(", filterClass=");
		sb.append(filterDef.getClazz());
		sb.append("]");
		return (sb.toString());
	}

}
