/*
 * Accepts only regular files whose name ends in .properties, ignoring case, so "A.PROPERTIES"
 * passes.
 */
package com.dallanex.platform2.config.param;

import java.io.File;
import java.io.FileFilter;

/**
 * 从配置目录中挑出参数文件（*.properties），不接受目录。
 */
public class ParamFileFilter implements FileFilter {
	public boolean accept(File file) {
		return file.isFile() && file.getName().toLowerCase().endsWith(".properties");
	}
}
