/*
 * Asserts that MyLog.format never throws. It fills placeholders, maps a null pattern to "null",
 * keeps a stray %, brackets arguments that a placeholder-free pattern cannot use, and ignores
 * extra ones.
 */
package com.bs3.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MyLogTest {

	@Test
	public void formatNeverThrows() {
		assertEquals("a 1 b", MyLog.format("a %d %s", 1, "b"));
		assertEquals("null", MyLog.format(null, 1));
		assertEquals("100%", MyLog.format("100%"));
		assertEquals("100% done [x]", MyLog.format("100% done", "x"));
		assertEquals("a x", MyLog.format("a %s", "x", "extra"));
		MyLog.getLog(MyLogTest.class).error(new RuntimeException(), "%d%", "y");
	}
}
