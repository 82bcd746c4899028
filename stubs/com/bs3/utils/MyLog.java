/*
 * Stand-in for the com.bs3 logger, which no registry serves: String.format-style messages
 * handed on to commons-logging. A null format, a stray '%' or extra arguments never throw.
 */
package com.bs3.utils;

import java.util.Arrays;
import java.util.IllegalFormatException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MyLog {
	private final Log log;

	private MyLog(Log log) {
		this.log = log;
	}

	public static MyLog getLog(Class<?> clazz) {
		return new MyLog(LogFactory.getLog(clazz));
	}

	static String format(String fmt, Object... args) {
		if (fmt == null || args == null || args.length == 0) {
			return String.valueOf(fmt);
		}
		try {
			return String.format(fmt, args);
		} catch (IllegalFormatException e) {
			return fmt + " " + Arrays.toString(args);
		}
	}

	public void debug(String fmt, Object... args) {
		if (log.isDebugEnabled()) {
			log.debug(format(fmt, args));
		}
	}

	public void info(String fmt, Object... args) {
		if (log.isInfoEnabled()) {
			log.info(format(fmt, args));
		}
	}

	public void warn(String fmt, Object... args) {
		log.warn(format(fmt, args));
	}

	public void error(Throwable t, String fmt, Object... args) {
		log.error(format(fmt, args), t);
	}
}
