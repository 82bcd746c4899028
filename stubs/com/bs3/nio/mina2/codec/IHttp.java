/*
 * Stand-in for the com.bs3 HTTP request and response holders, which no registry serves.
 */
package com.bs3.nio.mina2.codec;

public interface IHttp {
	/** A received request: the raw (URL-encoded) query string, "" when none, and the body. */
	class HRequest {
		public String querystring;
		private final byte[] content;

		public HRequest(String querystring, byte[] content) {
			this.querystring = querystring;
			this.content = content;
		}

		public byte[] getContentBinary() {
			return content;
		}
	}

	/** A reply: content type and body. */
	class HResponse {
		private String contentType;
		private byte[] body;

		public void setBody(String contentType, byte[] body) {
			this.contentType = contentType;
			this.body = body;
		}

		public String getContentType() {
			return contentType;
		}

		public byte[] getBody() {
			return body;
		}
	}
}
