package com.dallanex.platform2.message;

import java.io.Serializable;
import java.util.Map;

/**
 * Maps function, province, area and error codes to a message text, with parameters filled in from
 * regmap.
 */
public interface MessageHandler {
	
	public String getMessage(String funCode, String provCode, String areaCode, String errorCode, Map<String, Serializable> regmap);
	public void setMessages(Map<String, String> messages);
}
