/*
 * Stand-in for the old MINA HTTP codec's message, which no registry serves: headers (names
 * case-insensitive) and the body as a mina-core IoBuffer wrapping exactly its bytes.
 */
package org.apache.mina.filter.codec.http;

import java.util.Map;
import java.util.TreeMap;

import org.apache.mina.core.buffer.IoBuffer;

public class MutableHttpMessage {
	private final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private IoBuffer content = IoBuffer.wrap(new byte[0]);

	public String getHeader(String name) {
		return headers.get(name);
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public IoBuffer getContent() {
		return content;
	}

	public void setContent(IoBuffer content) {
		this.content = content;
	}
}
