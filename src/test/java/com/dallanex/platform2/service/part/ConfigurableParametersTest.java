/*
 * Fills {name[format]} placeholders in a template from the context, formatting each value with its
 * own format.
 */
package com.dallanex.platform2.service.part;

import static org.junit.Assert.assertEquals;

import com.dallanex.platform2.controller.DataContext;

import org.junit.Test;

/**
 * Placeholders of configured values filled from the context.
 */
public class ConfigurableParametersTest {

	@Test
	public void placeholdersAreFormattedEachByItsFormat() {
		ConfigurableParameters part = new ConfigurableParameters();
		DataContext dc = new DataContext();
		dc.put("amt", "42");
		dc.put("unit", "fen");
		// %08d pads 42 to 00000042, so the stored text 42 is formatted as a number.
		assertEquals("00000042", part.getRegexValue("{amt[%08d]}", dc));
		// Two placeholders in one template are each replaced, and the text between them is kept.
		assertEquals("42 fen", part.getRegexValue("{amt[%s]} {unit[%s]}", dc));
	}
}
