/*
 * Stand-in for the old MINA HTTP codec's request, which no registry serves: method, request
 * uri, and attributes that the sender keeps with the request until its reply comes.
 */
package org.apache.mina.filter.codec.http;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MutableHttpRequest extends MutableHttpMessage {
	private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
	private String method;
	private URI requestUri;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public URI getRequestUri() {
		return requestUri;
	}

	public void setRequestUri(URI requestUri) {
		this.requestUri = requestUri;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	/** A null value removes the attribute. */
	public void setAttribute(String name, Object value) {
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
	}
}
