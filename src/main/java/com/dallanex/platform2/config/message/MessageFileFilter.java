/*
 * Accepts only regular files whose name ends in .msg, ignoring case, so "A.MSG" passes too.
 */
package com.dallanex.platform2.config.message;

import java.io.File;
import java.io.FileFilter;

/**
 * 从配置目录中挑出报文文件（*.msg），不接受目录。
 */
public class MessageFileFilter implements FileFilter {
	public boolean accept(File file) {
		return file.isFile() && file.getName().toLowerCase().endsWith(".msg");
	}
}
