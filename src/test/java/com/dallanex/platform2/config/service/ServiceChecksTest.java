/*
 * Writes service fragments into temporary XML files and expects two checks to reject them with
 * InitException. The first is a pair of services that call each other; the second is a condition
 * element that holds no steps. parse wraps a fragment in a services root and loads it through
 * ServicesDef.init. service builds one open service with a single wildcard flow.
 */
package com.dallanex.platform2.config.service;

import com.dallanex.platform2.exception.InitException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Checks run on a services file: calls going round in a loop, conditions without steps.
 */
public class ServiceChecksTest {

	private static ServicesDef parse(String services) throws Exception {
		File file = File.createTempFile("services", ".xml");
		file.deleteOnExit();
		// The fragments have no root element of their own, so the services element is added around
		// them here.
		Files.writeString(file.toPath(), "<services>" + services + "</services>");
		ServicesDef def = new ServicesDef();
		def.init(file);
		return def;
	}

	private static String service(String id, String steps) {
		return "<service id=\"" + id + "\" open=\"T\" accessTypes=\"W\"><flowId depends=\"funCode\"/>"
				+ "<flow id=\"*\">" + steps + "</flow></service>";
	}

	@Test(expected = InitException.class)
	public void serviceCalledBackByTheServiceItCallsIsALoop() throws Exception {
		// A calls B and B calls A, so following the calls from either one leads back to where it
		// started.
		Step_callDeath.checkDeath(parse(service("A", "<call id=\"B\"/>") + service("B", "<call id=\"A\"/>")).getIdToserviceDef());
	}

	@Test(expected = InitException.class)
	public void conditionWithoutStepsIsAConfigurationError() throws Exception {
		// The condition has an expression but no child steps, which handleServices must refuse.
		parse(service("C", "<condition id=\"vip\" cond=\"level == '9'\"/>")).handleServices();
	}
}
