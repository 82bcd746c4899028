/*
 * Locates the plugin class directories from the JVM class path.
 */
package com.dallanex.platform2.loader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 运行环境：插件类的查找目录。
 */
public class Env {
	/**
	 * 类路径中的目录（不含jar），SillyLoader先从这些目录读取类文件。
	 */
	public static String[] getClassPath() {
		// Keeps only class-path entries that exist as directories. Jars, missing paths and empty
		// entries are dropped, and an unset property yields an empty array.
		List<String> dirs = new ArrayList<String>();
		for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
			if (new File(entry).isDirectory()) {
				dirs.add(entry);
			}
		}
		return dirs.toArray(new String[dirs.size()]);
	}
}
