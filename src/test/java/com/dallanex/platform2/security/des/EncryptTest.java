package com.dallanex.platform2.security.des;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * DES with Base64 under the key set in DES_KEY: what is encoded decodes back to the same text,
 * and only under the same key.
 */
public class EncryptTest {

	@Test
	public void encodedTextDecodesBackUnderTheConfiguredKeyOnly() {
		System.setProperty("DES_KEY", "key-one");
		Encrypt des = new Encrypt();
		String plain = "rpid=W801&金额=10.00";
		String secret = des.encode(plain);
		assertNotEquals(plain, secret);
		assertEquals(plain, des.decode(secret));
		// Under a different key a new Encrypt must not recover the text.
		System.setProperty("DES_KEY", "key-two");
		assertNotEquals(plain, new Encrypt().decode(secret));
	}
}
