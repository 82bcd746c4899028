/*
 * Sends one asynchronous POST through a Service4Mina2c client whose processor is an
 * HttpClientHProc. The target is a local JDK HttpServer that answers with a fixed GBK XML body.
 * The processor's response handler puts what it receives into a one-slot queue. The test waits up
 * to five seconds for a ResponseAdapter that pairs the original request with the server's reply,
 * then checks the status, the body bytes and the charset.
 */
package com.dallanex.platform2.remote.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.bs3.nio.mina2.Service4Mina2c;
import com.bs3.nio.mina2.codec.HttpCodec;
import com.dallanex.platform2.remote.msg.ResponseAdapter;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.filter.codec.http.MutableHttpRequest;
import org.junit.Test;

public class HttpClientHProcTest {

	@Test
	public void replyToAnAsynchronousSendReachesTheResponseHandler() throws Exception {
		final byte[] body = "<xmop><retCode>0000</retCode></xmop>".getBytes("GBK");
		// Port 0 lets the system pick a free port, which is read back below to build the URI; a
		// backlog of 0 means the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=GBK");
			// The exact body length is given, so the reply is sent with a fixed Content-Length.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			BlockingQueue<Object> received = new ArrayBlockingQueue<Object>(1);
			HttpClientHProc proc = new HttpClientHProc();
			// On a full ArrayBlockingQueue, add throws; only one reply is expected, so one slot is
			// enough.
			proc.setResponseHandler(received::add);
			Service4Mina2c client = new Service4Mina2c();
			client.setProcessor(proc);
			URI uri = URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/x");
			MutableHttpRequest request = HttpCodec.makeRequest("POST", uri, "text/xml", "<a/>".getBytes(), null);
			request.setAttribute("rpid", "W1");

			client.m_open(request, uri, 5000L);

			// If no reply comes within five seconds, poll returns null and the next line fails
			// with a NullPointerException.
			ResponseAdapter response = (ResponseAdapter) received.poll(5, TimeUnit.SECONDS);
			// The same request object must come back, which shows the reply was matched to the
			// request that was sent.
			assertSame(request, response.getHttpReq());
			assertEquals(200, response.getHttpResp().getStatus());
			assertArrayEquals(body, response.getHttpResp().getContent().array());
			// The charset is taken from the Content-Type header the server set,
			// text/xml;charset=GBK.
			assertEquals("GBK", HttpCodec.getBodyCharset(response.getHttpResp(), null));
		} finally {
			// stop(0) shuts the server down at once, and it runs even when an assertion failed.
			server.stop(0);
		}
	}
}
