/*
 * Checks that a UTF-8 form body percent-encodes & and = inside a value and turns the space into +.
 */
package com.dallanex.platform2.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The form body of an IO.
 */
public class IOTest {

	@Test
	public void formBodyEncodesSeparatorsInValues() throws Exception {
		IO io = new IO();
		io.setContentType(IO.HTTP_CONTENT_FORM_UTF8);
		io.put("memo", "a&b=c d");
		// a&b=c d becomes a%26b%3Dc+d, so the value's & and = cannot be read as separators.
		assertEquals("memo=a%26b%3Dc+d", new String(io.getBody(), "UTF-8"));
	}
}
