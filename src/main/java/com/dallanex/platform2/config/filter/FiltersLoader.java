/*
 * Builds and persists the filter list. loadConfig parses an XML file, analyseDom turns each filter
 * element and its param children into a FilterDef, and checkFilters rejects the whole list on its
 * first bad entry; only then is the list stored through objManager. recover reads that stored list
 * back instead of parsing. Every rule failure raises InitException, so a failed load neither
 * replaces filters nor saves them.
 */
package com.dallanex.platform2.config.filter;

import com.dallanex.platform2.config.Loader;
import com.dallanex.platform2.exception.InitException;
import com.dallanex.platform2.service.filter.AbstractFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Filter配置类
 *
 */
public class FiltersLoader extends Loader {
	private static final long serialVersionUID = 4592026532356669605L;
	public static final String SAVE_NAME_FILTERS = "filter_filters";
	List<FilterDef> filters;
	
	public FiltersLoader(Log log) {
		super(log);
	}

	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Loader#recover()
	 */
	public void recover() throws Exception {
		// Reads the object that save stored under SAVE_NAME_FILTERS; a null result is treated as a
		// failed restore.
		Object filtersObj = objManager.read(SAVE_NAME_FILTERS);
		if (filtersObj == null) {
			throw new InitException("恢复Filter配置失败");
		}else{
			this.filters = (List)filtersObj;
		}

	}

	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Loader#save()
	 */
	public void save() throws Exception {
		// record reports failure through its return value, which is turned into an exception here
		// so that callers of loadConfig see it.
		boolean succ = objManager.record(filters, SAVE_NAME_FILTERS);
		if(!succ){
			throw new InitException("保存Filter配置失败");
		}
	}

	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Loader#loadConfig(java.lang.String)
	 */
	public void loadConfig(String filePath) throws Exception {
		SAXBuilder sb = new SAXBuilder();
		Document doc = null;
		doc = sb.build(filePath);			
		Element root = doc.getRootElement();
		this.filters = analyseDom(root);
		// Runs only after analyseDom has returned, so the stored copy has always passed
		// checkFilters.
		this.save();
		
	}

	List<FilterDef> analyseDom(Element root) throws InitException{	
		List list = root.getChildren("filter");
		List newList = new ArrayList();
		for (int j = 0; j < list.size(); j++) {
			Element ele = (Element) list.get(j);
			String name= ele.getAttributeValue("name");
			String clazz=ele.getAttributeValue("class");
			String desc=ele.getAttributeValue("desc");
			// Attributes are taken without checks here; name, class and param values are validated
			// afterwards in checkFilters, while desc is not validated.
			HashMap params=getParams(ele);
			newList.add(new FilterDef(name,clazz,desc,params));
		}
		checkFilters(newList);
		return newList;	
	}

	/**
	 * 从配置文件中获取某个过滤器的运行参数
	 * @param ele 配置文件节点
	 * @return
	 * @throws InitException
	 */
	HashMap getParams(Element ele) throws InitException {
		String name= ele.getAttributeValue("name");
		List paramEles = ele.getChildren("param");
		HashMap params=new HashMap();
		for (int m = 0; m < paramEles.size(); m++) {
			Element paramEle = (Element) paramEles.get(m);
			String paramName = paramEle.getAttributeValue("name");
			String paramValue = paramEle.getAttributeValue("value");
			if (isEmpty(paramName)) {
				throw new InitException("过滤器"+name+"的参数名称必须配置。");
			} else {
				// Param names must be unique within one filter: two param elements both named
				// timeout throw on the second, but the same name under different filters is
				// allowed.
				if (params.containsKey(paramName)) {
					throw new InitException("过滤器"+name+"参数名称为"+paramName+"的参数重复配置。");
				} else {
					params.put(paramName, paramValue);
				}
			}
		}
		return params;
	}
	
	/**
	 * 检查filter配置
	 * @param fs 过滤器配置列表，元素为FilterDef
	 * @throws InitException
	 */
	public void checkFilters(List fs) throws InitException {
		// Both lists grow only after an entry passes, so a duplicate is reported at its second
		// occurrence; filters named a, b, a fail on the third.
		List names = new ArrayList();
		List clazzs = new ArrayList();
		for (int i = 0; i < fs.size(); i++) {
			FilterDef fDef = (FilterDef) fs.get(i);
			String name = fDef.getName();
			String clazz = fDef.getClazz();
			if (isEmpty(name)) {
				throw new InitException("必须指定过滤器的name属性！");
			} else if (names.contains(name)) {
				throw new InitException("过滤器" + name + "的name属性重复配置！");
			} else {
				if (isEmpty(clazz)) {
					throw new InitException("过滤器" + name
							+ "必须指定class属性！");
				} else if (clazzs.contains(clazz)) {
					throw new InitException("过滤器" + name + "的class属性重复配置！");
				} else {
					// The object from checkClassTrue is only a probe. If it is another type, the
					// cast throws ClassCastException, a RuntimeException, and a passing instance
					// is destroyed at once rather than kept.
					Object obj = checkClassTrue(clazz);
					try {
						AbstractFilter filter = (AbstractFilter)obj;
						filter.destroy();
						filter = null;
					} catch (RuntimeException e) {
						throw new InitException("过滤器" + name + "所配置的class属性不是有效的AbstractFilter抽象类子类。");
					}
				}
				// Every parameter value must pass isEmpty, so a param that getParams stored with
				// an empty value fails here and not when it was read.
				HashMap params = fDef.getParameterMap();
				Iterator iter = params.keySet().iterator();
				String paramName = null;
				String paramValue = null;
				while (iter.hasNext()) {
					paramName = (String) iter.next();
					paramValue = (String) params.get(paramName);
					if (isEmpty(paramValue)) {
						throw new InitException("过滤器"+name+"参数名称为"+paramName+"的value属性必须配置。");
					}
				}
			}
			names.add(name);
			clazzs.add(clazz);
		}
	}

	/**
	 * @return 返回 filters。
	 */
	public List<FilterDef> getFilters() {
		return filters;
	}

	/**
	 * @param filters 要设置的 filters。
	 */
	public void setFilters(List<FilterDef> filters) {
		this.filters = filters;
	}

}
