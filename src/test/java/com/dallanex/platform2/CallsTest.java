/*
 * Exercises parts that call out while their chain waits: asynchronous HTTP and message-client
 * calls, notify calls that go on without an answer, synchronous calls, a timeout, and failed or
 * addressless sends. TestPlatform starts the platform once per JVM and shares it. Each test uses
 * its own rpids from W201 upward.
 */
package com.dallanex.platform2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dallanex.platform2.controller.Controller;
import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.controller.Wrapper;
import com.dallanex.platform2.service.BusiServiceImpl;
import com.dallanex.platform2.service.chain.ApplicationChildChain;
import com.dallanex.platform2.util.XmlUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Services whose parts call out while their chain waits, run on the started platform; the
 * targets are the platform's own services, over HTTP and over its "ONLINE" message client.
 */
public class CallsTest {

	@Test
	public void asynchronousHttpCallResumesTheChainWithTheReply() throws Exception {
		// The chain pauses for the HTTP reply and resumes with it, so the greeting seen here came
		// back from the called service.
		Map<String, Object> reply = TestPlatform.call("rest2/ASYNCHTTP?rpid=W201&name=Ann", null);
		assertEquals("0000", reply.get("retCode"));
		assertEquals("Hello, Ann", reply.get("greeting"));
	}

	@Test
	public void httpTargetThatNeverAnswersTimesOutWith9901() throws Exception {
		// A listening socket that never accepts: connections queue in its backlog of 5 but get no
		// reply, so the call can only end by timing out. Try-with-resources closes it even when
		// the assertion fails.
		try (ServerSocket silent = new ServerSocket(18081, 5, InetAddress.getByName("127.0.0.1"))) {
			assertEquals("9901", TestPlatform.call("rest2/HANGHTTP?rpid=W202", null).get("retCode"));
		}
	}

	@Test
	public void replyInXStreamFormIsReadAsSuch() throws Exception {
		Map<String, String> answer = new HashMap<String, String>();
		answer.put("retCode", "0000");
		answer.put("greeting", "你好");
		// The reply body is in XStream form and encoded as GBK, so "你好" survives only if the
		// platform decodes it in that form and with that charset.
		final byte[] body = XmlUtil.encodeByXStream(answer, "GBK");
		HttpServer target = HttpServer.create(new InetSocketAddress("127.0.0.1", 18082), 0);
		// Answers every path with the same fixed body and a 200 status.
		target.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=GBK");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		target.start();
		try {
			assertEquals("你好", TestPlatform.call("rest2/XSTREAMHTTP?rpid=W209", null).get("greeting"));
		} finally {
			// Zero delay stops the server at once, which frees port 18082 for any later run.
			target.stop(0);
		}
	}

	@Test
	public void answerWhoseRpidMatchesNoWaitingChainIsDropped() throws Exception {
		// Started explicitly because this test goes to the wrapper directly instead of through
		// TestPlatform.call.
		TestPlatform.start();
		Wrapper wrapper = Controller.getInstance().getWrapper();
		// A chain now waits under rpid W210, and the answer below carries W211, which matches
		// nothing cached.
		wrapper.getServiceSuiteManager().cache("W210", new DataContext(), new ApplicationChildChain());
		DataContext answer = new DataContext();
		answer.setType(2);
		answer.getIn().put("rpid", "W211");
		new BusiServiceImpl("SER-test", wrapper).service(answer);
		// No retCode is written to the unmatched answer, and the chain cached under W210 can still
		// be found.
		assertNull(answer.getOut().get("retCode"));
		assertNotNull(wrapper.getServiceSuiteManager().active("W210"));
	}

	@Test
	public void notifyGoesOnWithoutWaiting() throws Exception {
		// Both the HTTP and the message-client forms answer from their own flow, without waiting
		// for the called target.
		assertEquals("Notified, Ann", TestPlatform.call("rest2/NOTIFYHTTP?rpid=W203&name=Ann", null).get("greeting"));
		assertEquals("Notified, Bo", TestPlatform.call("rest2/NOTIFYCOMM?rpid=W204&name=Bo", null).get("greeting"));
	}

	@Test
	public void asynchronousMessageClientRequestResumesTheChainWithTheResponse() throws Exception {
		// The request goes out on the message client, and the chain resumes when the response with
		// the matching rpid comes back.
		Map<String, Object> reply = TestPlatform.call("rest2/ASYNCCOMM?rpid=W205&name=Cy", null);
		assertEquals("0000", reply.get("retCode"));
		assertEquals("Hello, Cy", reply.get("greeting"));
	}

	@Test
	public void synchronousMessageClientRequestReturnsTheAnswer() throws Exception {
		// Unlike the asynchronous case, the part blocks in sendSync and copies the answer into its
		// output, as SyncCallPart does.
		Map<String, Object> reply = TestPlatform.call("rest2/SYNCCOMM?rpid=W206&name=Di", null);
		assertEquals("0000", reply.get("retCode"));
		assertEquals("Hello, Di", reply.get("greeting"));
	}

	@Test
	public void missingDestinationOrFailedSendIs9902() throws Exception {
		// One service has no destination configured and the other's send fails; both end with
		// 9902.
		assertEquals("9902", TestPlatform.call("rest2/NODST?rpid=W207", null).get("retCode"));
		assertEquals("9902", TestPlatform.call("rest2/FAILCOMM?rpid=W208", null).get("retCode"));
	}
}
