package com.dallanex.platform2.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeService {
	/**
	 * Shared static SimpleDateFormat, not thread-safe; concurrent getTime calls can return garbled
	 * text.
	 */
	static SimpleDateFormat sdf = 
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
	public static String getTime(){
		return sdf.format(new Date());
	}
}
