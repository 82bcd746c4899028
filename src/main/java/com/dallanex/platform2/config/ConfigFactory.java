/*
 * Creates each Config as a new DefaultConfig bound to the given log.
 */
package com.dallanex.platform2.config;

import org.apache.commons.logging.Log;

public class ConfigFactory {
	
	public static Config createConfig(Log log){
		return new DefaultConfig(log);
	}

}
