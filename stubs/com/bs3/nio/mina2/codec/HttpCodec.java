/*
 * Stand-in for the com.bs3 HTTP codec helpers, which no registry serves.
 */
package com.bs3.nio.mina2.codec;

import java.net.URI;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.http.MutableHttpRequest;
import org.apache.mina.filter.codec.http.MutableHttpResponse;

public class HttpCodec {
	public static MutableHttpRequest makeRequest(String method, URI uri, String contentType, byte[] body,
			Map<String, String> headers) {
		MutableHttpRequest request = new MutableHttpRequest();
		request.setMethod(method);
		request.setRequestUri(uri);
		if (contentType != null) {
			request.setHeader("Content-Type", contentType);
		}
		if (headers != null) {
			request.getHeaders().putAll(headers);
		}
		request.setContent(IoBuffer.wrap(body == null ? new byte[0] : body));
		return request;
	}

	/**
	 * A response whose body is whole in one buffer, with no Transfer-Encoding and its
	 * Content-Length; when copy is true a new response is built, else the given one is changed.
	 */
	public static MutableHttpResponse makeResponseNoTrunk(MutableHttpResponse response, boolean copy) {
		MutableHttpResponse result = response;
		if (copy) {
			result = new MutableHttpResponse();
			result.setStatus(response.getStatus());
			result.getHeaders().putAll(response.getHeaders());
		}
		IoBuffer content = response.getContent();
		byte[] body = new byte[content.remaining()];
		content.duplicate().get(body);
		result.getHeaders().remove("Transfer-Encoding");
		result.setHeader("Content-Length", String.valueOf(body.length));
		result.setContent(IoBuffer.wrap(body));
		return result;
	}

	/** The charset parameter of the Content-Type, else def. */
	public static String getBodyCharset(MutableHttpResponse response, String def) {
		String type = response == null ? null : response.getHeader("Content-Type");
		if (type != null) {
			for (String part : type.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring("charset=".length()).replace("\"", "").trim();
				}
			}
		}
		return def;
	}
}
