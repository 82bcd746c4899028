package com.dallanex.platform2.util;

import static org.junit.Assert.assertEquals;

import com.dallanex.platform2.TestPlatform;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Synchronous GET and form POST to the started platform, the XML replies read back as maps.
 */
public class HttpUtilTest {

	@Test
	public void getAndPostAreAnswered() throws Exception {
		TestPlatform.start();
		// The XML reply of a GET is read back as a map.
		assertEquals("Hello, Ann", HttpUtil.httpGetXml(TestPlatform.BASE + "rest2/HELLO?rpid=W701&name=Ann").get("greeting"));
		Map<String, Object> form = new HashMap<String, Object>();
		form.put("rpid", "W702");
		form.put("name", "Bo");
		// A form POST to create/HELLO must give the same greeting as the GET.
		assertEquals("Hello, Bo", HttpUtil.httpPostForm2Xml(TestPlatform.BASE + "create/HELLO", form).get("greeting"));
	}
}
