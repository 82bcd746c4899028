package com.dallanex.platform2.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeService {
	/**
	 * Shared static SimpleDateFormat, not thread-safe, so getTime is synchronized.
	 */
	static SimpleDateFormat sdf = 
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
	public static synchronized String getTime(){
		return sdf.format(new Date());
	}
}
