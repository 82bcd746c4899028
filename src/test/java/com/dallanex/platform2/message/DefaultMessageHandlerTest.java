/*
 * Loads message templates from a temporary directory through MessageLoader and hands them to
 * DefaultMessageHandler. The test checks the order of lookup: a key for the function first, then a
 * key for any function, then the province default, then the overall default.
 */
package com.dallanex.platform2.message;

import static org.junit.Assert.assertEquals;

import com.dallanex.platform2.config.message.MessageLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.LogFactory;
import org.junit.Test;

public class DefaultMessageHandlerTest {

	@Test
	public void lookupGoesFromFunctionToDefaultsAsLoaded() throws Exception {
		File dir = Files.createTempDirectory("mesg").toFile();
		Files.write(new File(dir, "a.msg").toPath(), ("pay.000.1001=bad ^amt^ amount\n000.1002=nationwide\n"
				+ "35.default=province busy\n000.default=busy\n").getBytes());
		// Only the .msg file is meant to be read. If this file were loaded, code 1003 would find
		// its own text instead of falling back to the defaults.
		Files.write(new File(dir, "ignored.txt").toPath(), "000.1003=not a message file\n".getBytes());
		MessageLoader loader = new MessageLoader(LogFactory.getLog(getClass()));
		loader.loadConfig(dir.getPath());
		DefaultMessageHandler handler = new DefaultMessageHandler();
		handler.setLog(LogFactory.getLog(getClass()));
		handler.setMessages(loader.getMessages());
		Map<String, String> params = new HashMap<String, String>();
		params.put("amt", "5");

		// PAY finds the pay.000.1001 entry, and ^amt^ is replaced by the params value 5.
		assertEquals("bad 5 amount", handler.getMessage("PAY", "35", "591", "1001", params));
		// There is no pay entry for 1002, so the entry without a function, 000.1002, answers.
		assertEquals("nationwide", handler.getMessage("PAY", "35", "591", "1002"));
		// No entry exists for 1003, so the default of province 35 answers.
		assertEquals("province busy", handler.getMessage("PAY", "35", "591", "1003"));
		// Province 12 has no default of its own, so 000.default answers.
		assertEquals("busy", handler.getMessage("PAY", "12", "591", "1003"));
	}
}
