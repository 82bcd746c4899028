/*
 * Boots the platform on the calling thread. It loads the start configuration, wires the controller
 * into the loader and view layer, initialises it, opens the "ONLINE" message client when
 * configured, publishes the controller over JMX, and only then starts it. Any exception escapes
 * main, so a failure at one step leaves every later step undone.
 */
package com.dallanex.platform2;

import com.bs3.ioc.core.BeansContext;
import com.dallanex.platform2.controller.Controller;
import com.dallanex.platform2.controller.LogManager;
import com.dallanex.platform2.loader.LoaderUtil;
import com.dallanex.platform2.remote.ReceiveRequestHandler;
import com.dallanex.platform2.remote.ReceiveResponseHandler;
import com.dallanex.platform2.view.ViewController;
import com.dallanex.v2.mpsp2.ComClientManager;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.util.Map;

import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import org.apache.commons.logging.Log;

/**
 * 平台启动类：读取启动配置，初始化控制器，打开接入（HTTP、通讯客户端），启动平台。
 */
public class Startup {

	public static void main(String[] args) throws Exception {
		Log log = LogManager.getInstance().getLog_init();
		StartConfig startConfig = new StartConfig();
		startConfig.init();
		Controller controller = Controller.getInstance();
		LoaderUtil.setController(controller);
		ViewController.setLog(LogManager.getInstance().getLog_view());
		ViewController.init(startConfig.getAccessType_view_mapping());
		controller.init();
		log.info("Beans: " + startConfig.getBeansContext());
		BeansContext.getInstance();
		if (startConfig.isNeedCommClient()) {
			ComClientManager.addComClient("ONLINE", controller.getNodeId(), new ReceiveRequestHandler(),
					new ReceiveResponseHandler());
		}
		// JMX管理：在第一个配置的主机和端口上开放Controller
		String jmxHost = startConfig.getJmxHosts()[0];
		// Binds every RMI server socket, for both the registry and the connector, to the first JMX
		// host only; backlog 0 lets ServerSocket choose its default. The JMX host list needs at
		// least one entry, or the index above throws.
		RMIServerSocketFactory jmxSockets = port -> new ServerSocket(port, 0, InetAddress.getByName(jmxHost));
		// Set before anything is exported, so the stubs handed to remote clients carry jmxHost as
		// their address.
		System.setProperty("java.rmi.server.hostname", jmxHost);
		LocateRegistry.createRegistry(startConfig.getJmxPort(), null, jmxSockets);
		// Standard MBean registration: Controller has to implement ControllerMBean, whose methods
		// become the remote operations.
		ManagementFactory.getPlatformMBeanServer().registerMBean(controller, new ObjectName("com.dallanex.platform2:type=Controller"));
		JMXServiceURL jmxUrl = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + jmxHost + ":" + startConfig.getJmxPort() + "/jmxrmi");
		JMXConnectorServerFactory.newJMXConnectorServer(jmxUrl, Map.of(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, jmxSockets),
				ManagementFactory.getPlatformMBeanServer()).start();
		log.info("JMX: " + jmxUrl);
		// Started after JMX is up, so its management operations can already be reached remotely.
		controller.start();
		log.info("平台已启动 version=" + startConfig.getVersion() + " build=" + startConfig.getBuild());
	}
}
