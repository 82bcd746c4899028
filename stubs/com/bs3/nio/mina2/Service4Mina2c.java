/*
 * Stand-in for the com.bs3 asynchronous HTTP client (built on MINA), which no registry serves:
 * sends with the JDK's HttpClient without blocking the caller, then hands the reply to its
 * processor's doResponse, or calls doTimeout when no reply comes within the timeout.
 */
package com.bs3.nio.mina2;

import com.bs2.inf.Service4QInf;
import com.bs3.inf.IProcessors;
import com.bs3.nio.mina2.codec.IHttp;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.http.MutableHttpRequest;
import org.apache.mina.filter.codec.http.MutableHttpResponse;

public class Service4Mina2c implements Service4QInf {
	/** Headers the JDK client sets itself. */
	private static final List<String> OWN_HEADERS = Arrays.asList("connection", "content-length", "expect", "host", "upgrade");
	private static final AtomicLong sessions = new AtomicLong();

	private final HttpClient client = HttpClient.newHttpClient();
	private IProcessors.HP4RpcAdaptor processor;

	public void setProcessor(IProcessors.HP4RpcAdaptor processor) {
		this.processor = processor;
	}

	public void m_open(final MutableHttpRequest request, URI uri, long timeoutMs) {
		IoBuffer content = request.getContent();
		byte[] body = new byte[content.remaining()];
		content.duplicate().get(body);
		HttpRequest.Builder builder = HttpRequest.newBuilder(uri).timeout(Duration.ofMillis(timeoutMs))
				.method(request.getMethod(), body.length == 0 ? HttpRequest.BodyPublishers.noBody()
						: HttpRequest.BodyPublishers.ofByteArray(body));
		for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
			if (!OWN_HEADERS.contains(header.getKey().toLowerCase())) {
				builder.header(header.getKey(), header.getValue());
			}
		}
		final Session session = new Session("c" + sessions.incrementAndGet());
		session.reply = client.sendAsync(builder.build(), HttpResponse.BodyHandlers.ofByteArray());
		session.reply.whenComplete((reply, failure) -> {
			if (failure == null) {
				processor.doResponse(session, request, toResponse(reply));
			} else if (!session.reply.isCancelled()) {
				processor.doTimeout(request, this);
			}
		});
	}

	private static MutableHttpResponse toResponse(HttpResponse<byte[]> reply) {
		MutableHttpResponse response = new MutableHttpResponse();
		response.setStatus(reply.statusCode());
		for (Map.Entry<String, List<String>> header : reply.headers().map().entrySet()) {
			response.setHeader(header.getKey(), String.join(",", header.getValue()));
		}
		response.setContent(IoBuffer.wrap(reply.body()));
		return response;
	}

	/** The client side of one exchange; closing it drops a reply still to come. */
	static class Session implements IProcessors.HSessionInf {
		private final String id;
		volatile CompletableFuture<HttpResponse<byte[]>> reply;

		Session(String id) {
			this.id = id;
		}

		public String getSessionId() {
			return id;
		}

		public void close(String reason) {
			reply.cancel(false);
		}

		public void write2close(IHttp.HResponse response) {
			throw new UnsupportedOperationException("a client session sends no reply");
		}
	}
}
