/*
 * Base for configuration loaders: each holds a log and an ObjectManager built from that log in the
 * constructor, and subclasses supply loadConfig, save and recover.
 */
package com.dallanex.platform2.config;

import com.dallanex.platform2.exception.InitException;
import com.dallanex.platform2.loader.LoaderUtil;
import com.dallanex.platform2.manager.ObjectManager;

import java.io.Serializable;

import org.apache.commons.logging.Log;

public abstract class Loader implements Serializable{
	
	protected Log log;
	
	protected ObjectManager objManager;
	
	public Loader(Log log){
		this.log = log;
		objManager = new ObjectManager(this.log);
	}
	
	public abstract void loadConfig(String file) throws Exception;
	
	public abstract void save() throws Exception;
	
	public abstract void recover() throws Exception;
	
	/**
	 * 重新加载配置，失败时记录错误并恢复
	 */
	public void reloadConfig(String path) throws Exception {
		// A failed load is logged by message only and then recover is called; the exception is not
		// rethrown, so the caller sees success unless recover itself throws.
		try{
			loadConfig(path);
		}catch(Exception e){
			log.error(e.getMessage());
			recover();
		}
	}

	/**
	 * Loads through LoaderUtil, unlike StartConfig's SillyLoader, then instantiates with the
	 * no-argument constructor.
	 */
	public Object checkClassTrue(String clazzStr) throws InitException {
		try {
			Class clazz = LoaderUtil.load(clazzStr);
			return clazz.newInstance();
		} catch (ClassNotFoundException e) {
			throw new InitException("未能发现类：" + e.getMessage());
		} catch (InstantiationException e) {
			throw new InitException("无法实例化类：" + e.getMessage());
		} catch (IllegalAccessException e) {
			throw new InitException("非法访问类：" + e.getMessage());
		}
	}
	
	public boolean isEmpty(String str){
		if(str == null || "".equals(str.trim())){
			return true;
		}
		return false;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}
	
}
