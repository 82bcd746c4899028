/*
 * Round-trips maps through XmlUtil.encodeBySax and decodeBySax: a message with markup characters,
 * an empty value and two detail lists must come back equal, and keys that cannot be element names
 * must be dropped.
 */
package com.dallanex.platform2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class XmlUtilTest {

	private static Map<String, String> row(String key, String value) {
		Map<String, String> row = new HashMap<String, String>();
		row.put(key, value);
		return row;
	}

	@Test
	public void messageFormRoundTripKeepsFieldsAndDetailLists() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("rpid", "W1");
		// Markup characters and non-ASCII text must survive encoding in GBK and parse back
		// unchanged.
		map.put("name", "张 <&> \"三\"");
		// An empty value must come back as an empty string, or the maps would differ.
		map.put("empty", "");
		List<Map<String, String>> msgDetail = new ArrayList<Map<String, String>>();
		msgDetail.add(row("amt", "1"));
		// An empty row must still come back as a row, keeping the list at three rows in order.
		msgDetail.add(new HashMap<String, String>());
		msgDetail.add(row("amt", "3"));
		map.put("msgDetail", msgDetail);
		List<Map<String, String>> transDetail = new ArrayList<Map<String, String>>();
		transDetail.add(row("bankId", "B1"));
		map.put("transDetail", transDetail);

		byte[] xml = XmlUtil.encodeBySax(map, "GBK");
		assertTrue(new String(xml, "GBK").startsWith("<?xml version=\"1.0\" encoding=\"GBK\"?><xmop>"));
		assertEquals(map, XmlUtil.decodeBySax(xml));
	}

	@Test
	public void keysThatCannotBeElementNamesAreLeftOut() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("rpid", "W1");
		// Only rpid survives, so back holds one entry: keys holding '#' or '$', and the empty key,
		// cannot be element names.
		map.put("amt#0", "1");
		map.put("$xmldata", "x");
		map.put("", "x");
		Map<String, Object> back = XmlUtil.decodeBySax(XmlUtil.encodeBySax(map, "UTF-8"));
		assertEquals(1, back.size());
		assertEquals("W1", back.get("rpid"));
	}
}
