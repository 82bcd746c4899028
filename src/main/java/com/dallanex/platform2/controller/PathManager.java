/*
 * Works out the root, resource and output directories once, logging each step. A lazily created
 * single instance hands them out, and the setters can override them afterwards.
 */
package com.dallanex.platform2.controller;

import com.dallanex.platform2.util.PathUtil;

import java.io.File;
import java.net.URI;

import org.apache.commons.logging.Log;

/**
 * 路径管理器
 * 负责管理各种文件位置
 */
public class PathManager {
	private Log log;
	private String root;
	private String resource;
	private String output;

	private static PathManager pathManager;

	private PathManager(Log log) {
		this.log = log;
		initPath();
	}

	/**
	 * The log is used only when the first instance is built; later calls return that instance and
	 * ignore it. initPath logs through it, so the first call needs a non-null log.
	 */
	public static PathManager getInstance(Log log) {
		if (pathManager == null) {
			pathManager = new PathManager(log);
		}
		return pathManager;
	}

	void initPath() {
		log.info("┏ 初始化相关路径(4)");
		// 基本路径
		root = URI.create(getClass().getResource("/").toString()).getPath();
		log.debug("┣  (1/4)根路径 √");
		resource = root + "resources" + File.separator;
		log.debug("┣  (2/4)资源路径 √");
		output = root + "output"  + File.separator;
		log.debug("┣  (3/4)输出路径 √");
		// 创建
		PathUtil.touch(output); // 输出
		log.debug("┣  (4/4)输出路径touch动作 √");
		log.info("┗ ok");
	}

	/**-----------------------------------------------------  setter/getter */
	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}
}
