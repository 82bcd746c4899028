/*
 * Entry point for incoming requests. It wraps the request in an IO input and builds a DataContext,
 * then checks rpid and derives accessType from rpid's first character. When the view layer is on,
 * the input passes through it before funCode is checked and upper-cased. The context then goes to
 * the filter queue if filters exist, or straight to the service queue. A validation failure or any
 * other throwable is turned into an immediate response with a return code through the inherited
 * response method.
 */
package com.dallanex.platform2.remote;

import com.dallanex.platform2.controller.Controller;
import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.exception.RetCodeException;
import com.dallanex.platform2.service.IO;
import com.dallanex.platform2.util.PrintUtil;
import com.dallanex.platform2.view.ViewController;
import com.dallanex.v2.mpsp2.Request;
import com.dallanex.v2.mpsp2.RequestHandler;

import java.util.Date;

public class ReceiveRequestHandler extends ReceiveMessageHandler implements
		RequestHandler {
	/**
	 * 请求到达时的处理入口
	 */
	public void doRequest(Request req) {
		// 打印请求---------------------
		new PrintUtil().printMessage(null, true, true, "请求处理器", new Date(), null,
				req.toString());
		// 接入层-----------------------------
		IO in = new IO(req);
		// Flags the input as a request; response later flips the output's flag to false.
		in.setReq(true);
		DataContext dc = null;
		try {
			dc = new DataContext();
			dc.setBeginDate(new Date());
			dc.setType(DataContext.TYPE_REQ);
			dc.setIn(in);
			//设置从哪个接口进入
			if (req.getComServer() != null) {
				// Records which communication server the request arrived through, when known.
				dc.put("tempComServerName", req.getComServer());
			}
			//获取rpid，为空则返回9101
			String rpid = (String) in.get("rpid");
			if (rpid == null || "".equals(rpid.trim())) {
				throw new RetCodeException(DataContext.CODE_NEED_RPID);
			}
			log.info(String.format("接收到请求,rpid=%s", new Object[] { rpid }));
			// Only the first character of rpid is used, upper-cased below: rpid "w1001" gives
			// accessType "W".
			String accessType = "" + rpid.charAt(0);
			in.put("accessType", accessType.toUpperCase());
			Controller controller = Controller.getInstance();
			//判断是否开启了 页面控制层
			if (controller.getViewOpen()) {
				log.debug("准备送入接入层处理");
				//使用视图管理器管理页面
				ViewController.handleIn(in);
				log.debug("接入层处理结束，返回值：" + in);
			} else {
				log.debug("未进入接入层处理");
			}
			String funCode = (String) in.get("funCode");
			if (funCode == null || "".equals(funCode.trim())) {
				throw new RetCodeException(DataContext.CODE_NEED_FUNCODE);
			}
			// The upper-cased value is written back, so "qry" is routed as "QRY".
			in.put("funCode", funCode.toUpperCase());
			//判断是否存在过滤器
			if (controller.isFilterExist()) {
				controller.getWrapper().getFilterQueue().push(dc);
			} else {
				//直接送入业务队列。
				controller.getWrapper().getServiceQueue().push(dc);
			}
		} catch (RetCodeException e) {
			// The exception message carries the return code, which response then turns into a full
			// reply.
			dc.getOut().put("retCode", e.getMessage());
			response(dc, "receiveReq-RetCodeException");
		} catch (Throwable e) {
			// Any other failure gets the generic exception code, with the throwable's message as
			// Memo and the throwable kept on the output.
			dc.getOut().put("retCode", DataContext.CODE_EXCEPTION);
			dc.getOut().put("Memo", e.getMessage());
			dc.getOut().setThrowable(e);
			response(dc, "receiveReq-Throwable");
		}
	}
}
