/*
 * Template for communication parts. doPart runs the subclass's doPart0, turns each kind of failure
 * into a return code written to the out area, and then either stops or continues the chain.
 * Overridable hooks decide which failures stop the chain; by default only CommunicationException
 * lets it continue. init copies init parameters into params, and helpers read typed values from
 * the DataContext, params or global parameters.
 */
package com.dallanex.platform2.service.part;

import com.dallanex.common.persist.ibatis.DataAccessException;
import com.dallanex.platform2.controller.Controller;
import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.exception.BusinessException;
import com.dallanex.platform2.exception.ExceptionCreator;
import com.dallanex.platform2.exception.RetCodeException;
import com.dallanex.platform2.service.Chain;
import com.dallanex.platform2.service.ComponentConfig;
import com.dallanex.platform2.service.ComponentException;
import com.dallanex.platform2.service.chain.ChainException;
import com.dallanex.platform2.service.chain.CommunicationException;
import com.dallanex.platform2.util.StringUtil;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * 通讯类服务ServicePart处理流程基类
 * 通讯类服务进行同步或异步请求时，一般都需要等待所有异步服务的应答到齐后，才继续
 * 做后续处理，这个过程本类的子类均使用同样的流程，但是在子链结束时可能有差异，故
 * 我们使用一个模板定义出同样的流程
 */
abstract class AbstractCommonPart extends AbstractAsyncPart {

	/** 组件初始化参数集合 **/
	protected Map<String, String> params = new HashMap<String, String>();
	
	/** 异常的产生工具 */
	protected ExceptionCreator ec = new ExceptionCreator();


	/**
	 * Catch order matters. SQLException and DataAccessException map to CODE_DB_ERR,
	 * BusinessException to its own return code, RetCodeException to its message,
	 * CommunicationException to CODE_COMM_ERROR, and anything else to CODE_EXCEPTION. A break hook
	 * returning true skips chain.doChain, so the chain stops at this part.
	 */
	public final void doPart(DataContext dc, Chain chain) throws ChainException {
		try{
			doPart0(dc, chain);
		}catch(SQLException sqle){
			log.warn("数据库异常:" + sqle.getMessage(),sqle);
			copyErr2Out(DataContext.CODE_DB_ERR,dc);
			if(breakChainWithDataAccessException())return;
		}catch(DataAccessException dae){
			log.warn("数据库异常" + dae.getMessage(), dae);
			copyErr2Out(DataContext.CODE_DB_ERR,dc);
			if(breakChainWithDataAccessException())return;
		}catch(BusinessException be){
			log.warn("业务异常" + be.getMessage(),be);
			copyErr2Out(be.getRetCode(),dc);
			if(breakChainWithBusinessException()) return;
		}catch(RetCodeException rce){
			log.warn("业务异常" + rce.getMessage(),rce);
			copyErr2Out(rce.getMessage(),dc);
			if(breakChainWithBusinessException()) return;
		}catch(CommunicationException ce){
			log.warn("通讯异常" + ce.getMessage(),ce);
			copyErr2Out(DataContext.CODE_COMM_ERROR,dc);
			if(breakChainWithCommunicationException()) return;
		}catch(Throwable e){
			log.warn("非业务异常" + e.getMessage(),e);
			copyErr2Out(DataContext.CODE_EXCEPTION,dc);
			if(breakChainWithOtherException()) return;
		}
		chain.doChain(dc);
	}

	protected abstract void doPart0(DataContext dc, Chain chain) throws Exception;

	void copyErr2Out(String retCode, DataContext dc){
		// beforeHandleException runs even when retCode is null, but afterHandleException runs only
		// when a code was written.
		beforeHandleException();
		if (retCode == null) {
			return;
		}
		// All in-area entries are copied to out first, so the caller sees the request echoed along
		// with retCode, retMsg and Memo.
		dc.getOut().putAll(dc.getIn());
		dc.getOut().put("retCode", retCode);
		dc.put("retCode", retCode);
		String retMsg = "";
		String funCode = (String) (dc.getIn().get("funCode"));
		String provCode = (String) (dc.get("provCode"));
		String areaCode = (String) (dc.get("areaCode"));
		try {
			retMsg = Controller.getInstance().getWrapper().getMessageHandler()
					.getMessage(funCode, provCode, areaCode, retCode, dc);
		} catch (Exception e) {}
		dc.getOut().put("retMsg", retMsg);
		// An existing non-empty Memo is kept; only an empty one takes retMsg.
		if(isEmpty((String)dc.getOut().get("Memo"))){
			dc.getOut().put("Memo",retMsg);
		}
		afterHandleException();
	}

	/**
	 * 总是返回TRUE，即出现数据访问异常时，总是break整个组件
	 */
	protected boolean breakChainWithDataAccessException(){
		return true;
	}
	/**
	 * 总是返回TRUE，即出现业务异常时，总是break整个组件
	 */
	protected boolean breakChainWithBusinessException(){
		return true;
	}
	/**
	 * 总是返回FALSE：由于通讯失败时，应该在COM节点继续后续的异步回调，所以不对该类异常，进行处理;
	 */
	protected boolean breakChainWithCommunicationException(){
		return false;
	}

	/**
	 * 总是返回TRUE，即出现其他异常时，总是break整个组件
	 */
	protected boolean breakChainWithOtherException(){
		return true;
	}

	protected void beforeHandleException() {
	};

	protected void afterHandleException() {
	};


	public void destroy() {
		params.clear();
		// After destroy, params and ec are null, so init and the param helpers must not be used
		// again.
		params = null;
		ec = null;
	}

	@SuppressWarnings("unchecked")
	public void init(ComponentConfig config) throws ComponentException {
		// Each init parameter is copied into params, and a repeated call overwrites values with
		// the same key.
		Enumeration<String> emun = config.getInitParameterNames();
		while (emun.hasMoreElements()) {
			String key = emun.nextElement();
			String value = config.getInitParameter(key);
			params.put(key, value);
		}
	}
	
	/**
	 * 从DC中取得整型值,并返回
	 */
	protected final int getIntFieldValue(DataContext dc, String key, int def) {
		Object value = dc.get(key);
		if (value == null) {
			return def;
		}
		// A missing key returns def, but a present non-numeric value throws NumberFormatException.
		// For example, " 42 " trims to 42.
		return Integer.parseInt(value.toString().trim());
	}

	protected final int getIntFieldValue(DataContext dc, String key) {
		return getIntFieldValue(dc, key, 0);
	}

	/**
	 * 从DC中取得长整型值,并返回
	 */
	protected final long getLongFieldValue(DataContext dc, String key, long def) {
		Object value = dc.get(key);
		if (value == null) {
			return def;
		}
		return Long.parseLong(value.toString().trim());
	}

	protected final long getLongFieldValue(DataContext dc, String key) {
		return getLongFieldValue(dc, key, 0L);
	}

	/**
	 * 从DC中取得字符型值
	 */
	protected final String getStrFieldValue(DataContext dc, String key,
			String def) {
		Object value = dc.get(key);
		if (value == null) {
			return def;
		}
		return value.toString().trim();
	}

	protected final String getStrFieldValue(DataContext dc, String key) {
		return getStrFieldValue(dc, key, null);
	}
	
	protected String trim(Object src) {
        return src == null ? "" : src.toString().trim();
    }
	
	protected int getGrobalParamsInt(String key, int def) {
        try {
            // Any failure, such as a missing key or a non-numeric value, falls back to def.
            return Integer.parseInt((String) getGlobalParam().get(key));
        } catch (Exception e) {
            return def;
        }
    }
	
	protected String getGrobalParamsString(String key, String def) {
        String cfgValue = (String) getGlobalParam().get(key);
        return isEmpty(cfgValue) ? def : cfgValue;
    }
	
	protected String getParamString(String key, String def) {
        String cfgValue = StringUtil.trim(this.params.get(key));    
        return isEmpty(cfgValue) ? def : cfgValue;      
	}
	
	protected int getParamInt(String key, int def) {
        String cfgValue = StringUtil.trim(this.params.get(key));
        // An empty value returns def, but a non-numeric configured value throws
        // NumberFormatException.
        return isEmpty(cfgValue) ? def : Integer.parseInt(cfgValue);
    }
}
