package com.dallanex.platform2.security.des;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * DES with Base64: what is encoded decodes back to the same text.
 */
public class EncryptTest {

	@Test
	public void encodedTextDecodesBack() {
		Encrypt des = new Encrypt();
		String plain = "rpid=W801&金额=10.00";
		String secret = des.encode(plain);
		assertNotEquals(plain, secret);
		assertEquals(plain, des.decode(secret));
	}
}
