/*
 * Sends requests to the started platform over HTTP in several forms: GET query strings, the
 * list-style path, a posted form and a posted XML message. It checks both the answers and the
 * refusals with their codes and configured messages.
 */
package com.dallanex.platform2;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

/**
 * Requests sent over HTTP to the started platform, answered by the configured services.
 */
public class HttpJobsTest {

	@Test
	public void getWithQueryStringIsAnsweredByTheService() throws Exception {
		// The reply echoes the request's rpid and carries the configured message text for 0000.
		Map<String, Object> reply = TestPlatform.call("rest2/HELLO?rpid=W101&name=Ann", null);
		assertEquals("0000", reply.get("retCode"));
		assertEquals("成功", reply.get("retMsg"));
		assertEquals("Hello, Ann", reply.get("greeting"));
		assertEquals("W101", reply.get("rpid"));
	}

	@Test
	public void listOnlyHandlerTakesFunCodeFromTheLastSegment() throws Exception {
		// Only the last path segment names the service, and %20 in the query string arrives
		// decoded as a space.
		Map<String, Object> reply = TestPlatform.call("list/a/b/HELLO?rpid=W102&name=Bo%20b", null);
		assertEquals("0000", reply.get("retCode"));
		assertEquals("Hello, Bo b", reply.get("greeting"));
	}

	@Test
	public void postedFormIsAnswered() throws Exception {
		// A non-null body makes TestPlatform.call send a POST; the fields travel as a form in the
		// body.
		Map<String, Object> reply = TestPlatform.call("create/HELLO", "rpid=W103&name=Cy");
		assertEquals("0000", reply.get("retCode"));
		assertEquals("Hello, Cy", reply.get("greeting"));
	}

	@Test
	public void postedXmlMessageIsAnswered() throws Exception {
		// The fields arrive as children of an xmop root element, in UTF-8.
		Map<String, Object> reply = TestPlatform.call("xml/HELLO",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><xmop><rpid>W104</rpid><name>Di</name></xmop>");
		assertEquals("0000", reply.get("retCode"));
		assertEquals("Hello, Di", reply.get("greeting"));
	}

	@Test
	public void refusedRequestsGetTheirCodesAndConfiguredMessages() throws Exception {
		// A request without rpid gets 9101 whether or not it has other fields, and one with no
		// service name after the prefix gets 9108.
		assertEquals("9101", TestPlatform.call("rest2/HELLO?name=Ann", null).get("retCode"));
		assertEquals("9101", TestPlatform.call("rest2/HELLO", null).get("retCode"));
		assertEquals("9108", TestPlatform.call("rest2/?rpid=W105", null).get("retCode"));
		Map<String, Object> unknown = TestPlatform.call("rest2/NOPE?rpid=W106", null);
		// An unknown service comes back with 9003 and its configured message, and CLOSED comes
		// back with 9004.
		assertEquals("9003", unknown.get("retCode"));
		assertEquals("业务不存在", unknown.get("retMsg"));
		assertEquals("9004", TestPlatform.call("rest2/CLOSED?rpid=W107", null).get("retCode"));
	}

	@Test
	public void fieldsFailingTheirChecksGetTheConfiguredCodes() throws Exception {
		// A missing name gives 1000, a malformed mobile gives 1001, and a well-formed eleven-digit
		// mobile lets the request through.
		Map<String, Object> missing = TestPlatform.call("rest2/HELLO?rpid=W108", null);
		assertEquals("1000", missing.get("retCode"));
		assertEquals("缺少必填字段", missing.get("retMsg"));
		Map<String, Object> bad = TestPlatform.call("rest2/HELLO?rpid=W109&name=A&mobile=123", null);
		assertEquals("1001", bad.get("retCode"));
		assertEquals("手机号格式错误", bad.get("retMsg"));
		assertEquals("0000", TestPlatform.call("rest2/HELLO?rpid=W110&name=A&mobile=13900001111", null).get("retCode"));
	}
}
