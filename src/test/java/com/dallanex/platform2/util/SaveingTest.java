package com.dallanex.platform2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.List;

import org.junit.Test;

/**
 * Records kept in a file: taken from the front, put back at the head, read back in order.
 */
public class SaveingTest {

	@Test
	public void recordsTakenFromTheFrontGoBackAtTheHeadInOrder() throws Exception {
		File file = File.createTempFile("saveing", ".dat");
		file.delete();
		file.deleteOnExit();
		Saveing saveing = Saveing.getInstance(file.getPath());
		for (String record : new String[] { "a", "bb", "ccc" }) {
			saveing.append(record.getBytes());
		}
		List<byte[]> front = saveing.load(2);
		assertEquals(1, saveing.getNumber());
		saveing.appendHead(front);
		StringBuilder all = new StringBuilder();
		for (byte[] record : saveing.loadAll()) {
			all.append(new String(record)).append(' ');
		}
		assertEquals("a bb ccc ", all.toString());
		assertFalse(saveing.hasContent());
	}
}
