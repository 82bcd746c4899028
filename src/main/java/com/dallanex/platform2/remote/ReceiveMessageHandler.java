/*
 * Finishes a DataContext's outgoing data and routes it to the output queues; the request and
 * response handlers both extend it. response stops if there is no return code. Otherwise it fills
 * a blank return message from the platform message table, copies input fields that are missing
 * from the output, and stamps the end time. It then logs a monitoring record and pushes the
 * context to the out queue when flagged, and to the monitor and other queues every time. Queues
 * and logs are reached through the Controller singleton's wrapper.
 */
package com.dallanex.platform2.remote;

import com.dallanex.platform2.controller.Controller;
import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.controller.Wrapper;
import com.dallanex.platform2.detector.DetectorManager;
import com.dallanex.platform2.detector.MonitorsRule;
import com.dallanex.platform2.service.IO;

import java.util.Date;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReceiveMessageHandler {
	protected static Log log = LogFactory
			.getLog(ReceiveMessageHandler.class);

	/**
	 * 处理响应 完成响应的各个必要字段信息。
	 * @param dc
	 * @param from
	 */
	public void response(DataContext dc, String from) {
		Log log = getWrapper().getLog_view();
		Log busiLog = getWrapper().getLog_mpsp();
		log.debug("触发响应："+from);
		if(dc == null) return;
		String retCode = (String) dc.getOut().get("retCode");
		// Without a non-blank retCode nothing is pushed to any queue.
		if (isEmpty(retCode)) {
			log.warn("!!! 返回码不存在，无法继续处理 !!!");
			return;
		}
		String retMsg = (String) dc.getOut().get("retMsg");
		//retMsg直接取自出参outIO
		if (retMsg == null || "".equals(retMsg.trim())) {
			//根据当前出参outIO中的RetCode获取当前消息
			String funCode = (String) dc.getIn().get("funCode");
			String provCode = (String) dc.get("provCode");
			String areaCode = (String) dc.get("areaCode");
			// The message is looked up by function, province, area and return code; the latter
			// three come from the context itself, not from the input.
			retMsg = getWrapper().getMessageHandler().getMessage(funCode,
					provCode, areaCode, retCode, dc);
			log.info("[功能/省/地区/码/消息]:" + funCode + "/" + provCode + "/"
					+ areaCode + "/" + retCode + "/" + retMsg);
			dc.getOut().put("retMsg", retMsg);
			// Memo is filled only when blank, so a Memo already set by business code is kept.
			if (isEmpty((String) dc.getOut().get("Memo"))) {
				dc.getOut().put("Memo", retMsg);
			}
		} else {
			log.info("[消息（非平台配置，开发人员填写）：]" + retMsg);
		}
		//入参中出参没有的字段拷贝到出参
		copyIn2Out(dc.getOut(), dc.getIn());
		// Marks the output as a response and reuses the input's message object for it.
		dc.getOut().setReq(false);
		//出参沿用入参的消息对象
		dc.getOut().setMessage(dc.getIn().getMessage());
		dc.setEndDate(new Date());
		//获取监控记录
		MonitorsRule rule = DetectorManager.getInstance().getMonitorsRule();
		String msg = rule.resolve(dc);
		busiLog.info(msg);
		// Only flagged contexts reach the out queue; the monitor and other queues receive every
		// context that gets this far.
		if (dc.isResFlag()) {
			getWrapper().getOutQueue().push(dc);
		}
		getWrapper().getMonitorQueue().push(dc);
		getWrapper().getOtherQueue().push(dc);
	}

	/**
	 * 在不覆盖的前提下，将in的键值拷贝到out
	 * 去除passwd密码域
	 */
	@SuppressWarnings("unchecked")
	protected void copyIn2Out(IO out, IO in) {
		// Keys already in out are never overwritten: in {a:1, b:2} with out {b:9} leaves out {b:9,
		// a:1}. passwd is then removed even if out held it before the copy.
		Iterator<String> iter = in.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			if (!out.containsKey(key)) {
				out.put(key, in.get(key));
			}
		}
		out.remove("passwd");
	}

	/**
	 * 判断一个字符串是否为空
	 * 
	 * @param str
	 *            要判断的字符串
	 * @return 为空返回 true否则返回false,字符串为null或空串或空格串返回true
	 */
	public boolean isEmpty(String str) {
		// Whitespace-only strings count as empty, as do null and "".
		boolean isEmpty = false;
		if (str == null || "".equals(str.trim())) {
			isEmpty = true;
		}
		return isEmpty;
	}

	/**
	 * Fetches the wrapper from the Controller singleton on every call instead of caching it.
	 */
	protected Wrapper getWrapper() {
		Controller controller = null;
		try {
			controller = Controller.getInstance();
		} catch (Exception e) {
		}
		return controller.getWrapper();
	}
}
