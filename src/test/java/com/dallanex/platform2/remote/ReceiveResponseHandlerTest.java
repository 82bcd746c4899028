/*
 * Feeds ReceiveResponseHandler replies it cannot turn into a response context, and captures what
 * it passes to response instead of sending it. A reply to a request that lacks its start time is
 * expected back as 9999. A ResponseAdapter built from the reply alone, with no request, is
 * expected back as 9101.
 */
package com.dallanex.platform2.remote;

import static org.junit.Assert.assertEquals;

import com.bs3.nio.mina2.codec.HttpCodec;
import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.remote.msg.ResponseAdapter;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.http.MutableHttpRequest;
import org.apache.mina.filter.codec.http.MutableHttpResponse;
import org.junit.Test;

/**
 * HTTP replies that cannot be turned into a response context are answered with an error code.
 */
public class ReceiveResponseHandlerTest {
	private final List<DataContext> answered = new ArrayList<DataContext>();
	/**
	 * Overriding response collects each answered context in answered, so the test can read its out
	 * area.
	 */
	private final ReceiveResponseHandler handler = new ReceiveResponseHandler() {
		public void response(DataContext dc, String from) {
			answered.add(dc);
		}
	};

	private static MutableHttpResponse reply() {
		MutableHttpResponse resp = new MutableHttpResponse();
		// The body is well-formed and carries retCode 0000, so any other code seen below comes
		// from the handler, not from the content.
		resp.setContent(IoBuffer.wrap("<xmop><retCode>0000</retCode></xmop>".getBytes()));
		return resp;
	}

	@Test
	public void replyWhoseReadingFailsIsAnswered9999() throws Exception {
		// a request sent without its start time
		MutableHttpRequest request = HttpCodec.makeRequest("POST", URI.create("http://127.0.0.1/x"), "text/xml", "<a/>".getBytes(), null);
		request.setAttribute("rpid", "W1");
		handler.doResponse(new ResponseAdapter(null, request, reply()));
		assertEquals("9999", answered.get(0).getOut().get("retCode"));
	}

	@Test
	public void replyWithoutItsRequestIsAnswered9101() throws Exception {
		// This constructor takes only the reply, so there is no request to pair it with.
		handler.doResponse(new ResponseAdapter(reply()));
		assertEquals("9101", answered.get(0).getOut().get("retCode"));
	}
}
