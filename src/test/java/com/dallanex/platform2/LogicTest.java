/*
 * Runs filters, views, access-type rules, flow choice, conditions and service calls against the
 * started platform. Every request is a rest2 GET built from a query string.
 */
package com.dallanex.platform2;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

/**
 * Filters, views, flow choice, conditions and calls, on requests to the started platform.
 */
public class LogicTest {

	/**
	 * Prefixes rest2/ and sends a GET, because the body is null.
	 */
	private static Map<String, Object> get(String query) throws Exception {
		return TestPlatform.call("rest2/" + query, null);
	}

	@Test
	public void filterStopsABlockedRequestAndPassesOthers() throws Exception {
		// BlockFilter stops this name and returns the configured code 1002 and message; other
		// names pass on to the service.
		Map<String, Object> blocked = get("HELLO?rpid=W301&name=Mallory");
		assertEquals("1002", blocked.get("retCode"));
		assertEquals("请求被拒绝", blocked.get("retMsg"));
		assertEquals("0000", get("HELLO?rpid=W302&name=Ann").get("retCode"));
	}

	@Test
	public void viewOfTheAccessTypeHandlesRequestAndReply() throws Exception {
		// WebView copies user into name when name is absent and tags the reply with channel "web".
		Map<String, Object> web = get("HELLO?rpid=W303&user=Ann");
		assertEquals("Hello, Ann", web.get("greeting"));
		assertEquals("web", web.get("channel"));
		// Only the rpid's first letter differs from the web requests, and no channel comes back.
		assertEquals(null, get("HELLO?rpid=M304&name=Ann").get("channel"));
	}

	@Test
	public void accessTypeNotAllowedByTheServiceIsRefused() throws Exception {
		// A Q-prefixed rpid on HELLO is refused with 9005.
		assertEquals("9005", get("HELLO?rpid=Q305&name=Ann").get("retCode"));
	}

	@Test
	public void flowIsChosenByTheDependsKeysOrFallsBackToStar() throws Exception {
		// kind=a with level=1 picks the A1 flow, level=2 falls back to the default greeting, and
		// kind=b ends with 9004.
		assertEquals("Route A1, Ann", get("ROUTE?rpid=W306&kind=a&level=1&name=Ann").get("greeting"));
		assertEquals("Hello, Ann", get("ROUTE?rpid=W307&kind=a&level=2&name=Ann").get("greeting"));
		assertEquals("9004", get("ROUTE?rpid=W308&kind=b&level=1&name=Ann").get("retCode"));
	}

	@Test
	public void flowIsChosenByTheIdClass() throws Exception {
		// AmountId: 5000 is at least 1000, so "big"; 5 gives "small"; "x" throws
		// NumberFormatException, so 1003 comes back before any flow runs.
		assertEquals("Big amount, Ann", get("AMOUNT?rpid=W309&amt=5000&name=Ann").get("greeting"));
		assertEquals("Small amount, Ann", get("AMOUNT?rpid=W310&amt=5&name=Ann").get("greeting"));
		assertEquals("1003", get("AMOUNT?rpid=W311&amt=x").get("retCode"));
	}

	@Test
	public void conditionStepsRunOnlyWhenTheConditionHolds() throws Exception {
		// Level 9 adds the VIP step, level 1 and a missing level give the plain greeting, and a
		// mobile number satisfies MobileCond, which runs the SMS step.
		assertEquals("Welcome VIP, Ann", get("COND?rpid=W312&name=Ann&level=9").get("greeting"));
		assertEquals("Hello, Ann", get("COND?rpid=W313&name=Ann&level=1").get("greeting"));
		assertEquals("Hello, Ann", get("COND?rpid=W314&name=Ann").get("greeting"));
		assertEquals("SMS sent, Ann", get("COND?rpid=W315&name=Ann&mobile=13900001111").get("greeting"));
	}

	@Test
	public void callRunsAnotherServiceAndItsFailureStopsTheFlow() throws Exception {
		// CALLHELLO returns HELLO's code and greeting, while CALLCLOSED stops with 9999.
		Map<String, Object> called = get("CALLHELLO?rpid=W316&name=Ann");
		assertEquals("0000", called.get("retCode"));
		assertEquals("Hello, Ann", called.get("greeting"));
		assertEquals("9999", get("CALLCLOSED?rpid=W317&name=Ann").get("retCode"));
	}
}
