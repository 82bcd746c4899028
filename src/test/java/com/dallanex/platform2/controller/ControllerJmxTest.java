/*
 * Drives the Controller MBean over a JMX RMI connection on local port 18999, against the platform
 * started by TestPlatform. One test reads Status, switches the mode twice and reloads a flow, then
 * checks that HELLO still answers over HTTP. The other stops the controller and issues reloads
 * while it is idle, checking that no service threads start and no scanner log lines appear. Its
 * finally block restarts the controller, so the closing request finds a running platform.
 */
package com.dallanex.platform2.controller;

import static org.junit.Assert.assertEquals;

import com.dallanex.platform2.TestPlatform;

import java.util.List;
import java.util.Vector;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.SimpleLog;
import org.junit.Test;

/**
 * The Controller's operations called over a real JMX connection to the started platform.
 */
public class ControllerJmxTest {

	@Test
	public void operationsAnswerOverJmxAndReloadedFlowStaysOpen() throws Exception {
		TestPlatform.start();
		try (JMXConnector jmx = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:18999/jmxrmi"))) {
			MBeanServerConnection server = jmx.getMBeanServerConnection();
			ObjectName name = new ObjectName("com.dallanex.platform2:type=Controller");
			assertEquals("RUNNING", server.getAttribute(name, "Status"));
			// Each call returns the mode it switched to; two calls in a row give FASTER, then
			// DEBUG.
			assertEquals("FASTER", server.invoke(name, "switchMode", null, null));
			assertEquals("DEBUG", server.invoke(name, "switchMode", null, null));
			// The signature array names the parameter types JMX uses to find the operation. The
			// arguments HELLO and * match the service id and the wildcard flow.
			assertEquals(true, server.invoke(name, "reloadFlow", new Object[] { "HELLO", "*" },
					new String[] { "java.lang.String", "java.lang.String" }));
		}
		// After the reload, the service must still answer the request with 0000.
		assertEquals("0000", TestPlatform.call("rest2/HELLO?rpid=W201&name=Ann", null).get("retCode"));
	}

	@Test
	public void reloadsWhileStoppedStartNothing() throws Exception {
		TestPlatform.start();
		Controller controller = Controller.getInstance();
		Log log = controller.getScanManager().getLog();
		// A Vector is used because any scanner thread would add to this list while the test reads
		// it.
		final List<Object> scans = new Vector<Object>();
		// Replaces the scan manager's log with one that records every message, so any scanner run
		// while stopped would show up in scans.
		controller.getScanManager().setLog(new SimpleLog("scan") {
			protected void log(int type, Object message, Throwable t) {
				scans.add(message);
			}
		});
		try (JMXConnector jmx = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:18999/jmxrmi"))) {
			MBeanServerConnection server = jmx.getMBeanServerConnection();
			ObjectName name = new ObjectName("com.dallanex.platform2:type=Controller");
			assertEquals(true, server.invoke(name, "stop", null, null));
			assertEquals(true, server.invoke(name, "reloadCore", null, null));
			assertEquals(true, server.invoke(name, "reloadScanners", null, null));
			// Gives anything a reload might wrongly start time to show itself before the checks
			// run.
			Thread.sleep(300);
			assertEquals("IDLE", server.getAttribute(name, "Status"));
			assertEquals(0, controller.getThreadManager().getServicePoolSize());
			assertEquals(0, scans.size());
		} finally {
			// The original log is restored and the controller restarted even when an assertion
			// fails, so the request below meets a running controller.
			controller.getScanManager().setLog(log);
			controller.start();
		}
		assertEquals("0000", TestPlatform.call("rest2/HELLO?rpid=W202&name=Ann", null).get("retCode"));
	}
}
