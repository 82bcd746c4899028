/*
 * Accepts only regular files whose name ends in .xml, ignoring case, so "A.XML" passes too.
 */
package com.dallanex.platform2.config.service;

import java.io.File;
import java.io.FileFilter;

/**
 * 从配置目录中挑出业务配置文件（*.xml），不接受目录。
 */
public class ServiceFileFilter implements FileFilter {
	public boolean accept(File file) {
		return file.isFile() && file.getName().toLowerCase().endsWith(".xml");
	}
}
