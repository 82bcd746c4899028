package com.dallanex.platform2;

import com.bs3.ioc.core.BeansContext;
import com.dallanex.platform2.controller.Controller;
import com.dallanex.platform2.controller.LogManager;
import com.dallanex.platform2.loader.LoaderUtil;
import com.dallanex.platform2.remote.ReceiveRequestHandler;
import com.dallanex.platform2.remote.ReceiveResponseHandler;
import com.dallanex.platform2.view.ViewController;
import com.dallanex.v2.mpsp2.ComClientManager;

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
		controller.start();
		log.info("平台已启动 version=" + startConfig.getVersion() + " build=" + startConfig.getBuild());
	}
}
