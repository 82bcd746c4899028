/*
 * Creates a directory together with any missing parents; an existing directory is left as it is,
 * and the boolean result of mkdirs is not passed on.
 */
package com.dallanex.platform2.util;

import java.io.File;

/**
 * 路径工具。
 */
public class PathUtil {
	/**
	 * 目录不存在时连同父目录一并创建。
	 */
	public static void touch(String dir) {
		new File(dir).mkdirs();
	}
}
