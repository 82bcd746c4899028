/*
 * Writes a properties file, opens it with DynProps using an interval of 100, then rewrites the
 * file. An edited file must show its new value within about eight seconds. A file with a malformed
 * escape must still give the old value after about four seconds of waiting.
 */
package com.dallanex.platform2.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A properties file edited while in use is read again; one that cannot be read leaves the old values.
 */
public class DynPropsTest {

	@Test
	public void editedFileIsPickedUp() throws Exception {
		File file = File.createTempFile("dyn", ".properties");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "greeting=Hello\n");
		DynProps props = new DynProps(file, 100);
		assertEquals("Hello", props.getProperty("greeting"));
		Files.writeString(file.toPath(), "greeting=Hi\n");
		// The modification time is moved 2000 ms ahead, so the change shows even where the file
		// system stores times coarsely and both writes fall in the same tick.
		file.setLastModified(file.lastModified() + 2000);
		for (int i = 0; i < 80 && !"Hi".equals(props.getProperty("greeting")); i++) {
			Thread.sleep(100);
		}
		assertEquals("Hi", props.getProperty("greeting"));
	}

	@Test
	public void fileThatCannotBeReadKeepsTheOldValues() throws Exception {
		File file = File.createTempFile("dyn", ".properties");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "greeting=Hello\n");
		DynProps props = new DynProps(file, 100);
		Files.writeString(file.toPath(), "bad=\\uZZZZ\ngreeting=Hi\n");
		file.setLastModified(file.lastModified() + 2000);
		// Here the value is expected to stay Hello, so running out of attempts is the passing
		// case.
		for (int i = 0; i < 40 && "Hello".equals(props.getProperty("greeting")); i++) {
			Thread.sleep(100);
		}
		assertEquals("Hello", props.getProperty("greeting"));
	}
}
