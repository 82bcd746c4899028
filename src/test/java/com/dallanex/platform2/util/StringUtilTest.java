/*
 * Checks that StringUtil.split cuts on a literal separator and keeps empty leading, middle and
 * trailing parts. It must return a single-part array when the separator is absent, and null for
 * null input.
 */
package com.dallanex.platform2.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void splitIsLiteralAndKeepsEmptyParts() {
		// query pairs as rest2 and HttpUtil split them
		assertArrayEquals(new String[] { "a", "1" }, StringUtil.split("a=1", "="));
		assertArrayEquals(new String[] { "b", "" }, StringUtil.split("b=", "="));
		// A separator at the start gives an empty first part.
		assertArrayEquals(new String[] { "", "x" }, StringUtil.split("=x", "="));
		assertArrayEquals(new String[] { "c" }, StringUtil.split("c", "="));
		// Two tabs in a row give an empty part between them, and the = inside a=1 is left alone.
		assertArrayEquals(new String[] { "a=1", "", "b" }, StringUtil.split("a=1\t\tb", "\t"));
		// separators that are regex characters are taken literally
		assertArrayEquals(new String[] { "a", "b" }, StringUtil.split("a.b", "."));
		assertArrayEquals(new String[] { "SER-1", "18", "W1" }, StringUtil.split("SER-1_18_W1", "_"));
		// null input gives null, not an empty array.
		assertNull(StringUtil.split(null, "="));
	}
}
