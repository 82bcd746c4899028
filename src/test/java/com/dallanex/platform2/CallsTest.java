package com.dallanex.platform2;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.Test;

/**
 * Services whose parts call out while their chain waits, run on the started platform; the
 * targets are the platform's own services, over HTTP and over its "ONLINE" message client.
 */
public class CallsTest {

	@Test
	public void asynchronousHttpCallResumesTheChainWithTheReply() throws Exception {
		Map<String, Object> reply = TestPlatform.call("rest2/ASYNCHTTP?rpid=W201&name=Ann", null);
		assertEquals("0000", reply.get("retCode"));
		assertEquals("Hello, Ann", reply.get("greeting"));
	}

	@Test
	public void httpTargetThatNeverAnswersTimesOutWith9901() throws Exception {
		try (ServerSocket silent = new ServerSocket(18081, 5, InetAddress.getByName("127.0.0.1"))) {
			assertEquals("9901", TestPlatform.call("rest2/HANGHTTP?rpid=W202", null).get("retCode"));
		}
	}

	@Test
	public void notifyGoesOnWithoutWaiting() throws Exception {
		assertEquals("Notified, Ann", TestPlatform.call("rest2/NOTIFYHTTP?rpid=W203&name=Ann", null).get("greeting"));
		assertEquals("Notified, Bo", TestPlatform.call("rest2/NOTIFYCOMM?rpid=W204&name=Bo", null).get("greeting"));
	}

	@Test
	public void asynchronousMessageClientRequestResumesTheChainWithTheResponse() throws Exception {
		Map<String, Object> reply = TestPlatform.call("rest2/ASYNCCOMM?rpid=W205&name=Cy", null);
		assertEquals("0000", reply.get("retCode"));
		assertEquals("Hello, Cy", reply.get("greeting"));
	}

	@Test
	public void synchronousMessageClientRequestReturnsTheAnswer() throws Exception {
		Map<String, Object> reply = TestPlatform.call("rest2/SYNCCOMM?rpid=W206&name=Di", null);
		assertEquals("0000", reply.get("retCode"));
		assertEquals("Hello, Di", reply.get("greeting"));
	}

	@Test
	public void missingDestinationOrFailedSendIs9902() throws Exception {
		assertEquals("9902", TestPlatform.call("rest2/NODST?rpid=W207", null).get("retCode"));
		assertEquals("9902", TestPlatform.call("rest2/FAILCOMM?rpid=W208", null).get("retCode"));
	}
}
