package com.dallanex.platform2.example;

import com.dallanex.platform2.view.View;

import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Example view for web requests: takes the "user" field as the name when no name is given,
 * and marks each reply with the channel it answers.
 */
public class WebView implements View {
	private Log log;

	public Map handleIn(Map map) {
		// A given name wins over user; user is copied, not moved.
		if (map.get("name") == null && map.get("user") != null) {
			map.put("name", map.get("user"));
		}
		return map;
	}

	public Map handleOut(Map map) {
		// Replaces any channel field the service put in the reply.
		map.put("channel", "web");
		// setLog must have been called before the first reply comes through.
		log.debug("web reply " + map.get("rpid"));
		return map;
	}

	public void setLog(Log log) {
		this.log = log;
	}
}
