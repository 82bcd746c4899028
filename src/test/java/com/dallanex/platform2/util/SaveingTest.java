/*
 * Appends three records to a file through Saveing, takes two from the front, puts them back at the
 * head, and reads everything back in order. A second test has two threads ask for the same name at
 * once, 50 times, and expects one shared instance each time.
 */
package com.dallanex.platform2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.FutureTask;

import org.junit.Test;

/**
 * Records kept in a file: taken from the front, put back at the head, read back in order; one
 * instance per file name.
 */
public class SaveingTest {

	@Test
	public void recordsTakenFromTheFrontGoBackAtTheHeadInOrder() throws Exception {
		File file = File.createTempFile("saveing", ".dat");
		// Only the unique name is wanted; the file is deleted so Saveing starts with no file.
		file.delete();
		file.deleteOnExit();
		Saveing saveing = Saveing.getInstance(file.getPath());
		for (String record : new String[] { "a", "bb", "ccc" }) {
			saveing.append(record.getBytes());
		}
		// Taking 2 of the 3 records leaves 1 in the file.
		List<byte[]> front = saveing.load(2);
		assertEquals(1, saveing.getNumber());
		// Putting a and bb back at the head restores the order a, bb, ccc.
		saveing.appendHead(front);
		StringBuilder all = new StringBuilder();
		for (byte[] record : saveing.loadAll()) {
			all.append(new String(record)).append(' ');
		}
		assertEquals("a bb ccc ", all.toString());
		// After loadAll, no records are left.
		assertFalse(saveing.hasContent());
	}

	@Test
	public void aNameAskedForByTwoThreadsAtOnceGetsOneInstance() throws Exception {
		File dir = Files.createTempDirectory("saveing").toFile();
		dir.deleteOnExit();
		for (int i = 0; i < 50; i++) {
			String name = new File(dir, "q" + i).getPath();
			new File(name).deleteOnExit();
			// The barrier releases both threads together, which makes a race in getInstance
			// likely; 50 names repeat the attempt.
			CyclicBarrier start = new CyclicBarrier(2);
			FutureTask<Saveing> other = new FutureTask<Saveing>(() -> {
				start.await();
				return Saveing.getInstance(name);
			});
			new Thread(other).start();
			start.await();
			// assertSame requires the very same object, not two equal ones.
			assertSame(Saveing.getInstance(name), other.get());
		}
	}
}
