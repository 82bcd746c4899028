/*
 * Base class for parts: holds the log set through setLog and offers helpers that send a map
 * through a ClientAdapter picked per user ID (asynchronously, as a notify or synchronously), open
 * an HTTP request built from a Swap through a Service4Mina2c bean, and send the reply of a
 * top-level child chain. Each send helper first points the static ClientSelector.logger at this
 * part's log.
 */
package com.dallanex.platform2.service.part;

import com.bs3.ioc.core.BeansContext;
import com.bs3.nio.mina2.Service4Mina2c;
import com.bs3.nio.mina2.codec.HttpCodec;
import com.thoughtworks.xstream.XStream;
import com.dallanex.platform2.controller.Controller;
import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.remote.ClientAdapter;
import com.dallanex.platform2.remote.ClientSelector;
import com.dallanex.platform2.service.Chain;
import com.dallanex.platform2.service.Swap;
import com.dallanex.platform2.service.chain.ChildChain;
import com.dallanex.platform2.util.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.mina.filter.codec.http.MutableHttpRequest;

/**
 * 所有part实体类的基类
 */
public abstract class AbstractPart implements Part{
	/**
	 * Replaced on each sendAsync(Swap, Chain) call by the bean named in that swap.
	 */
	private Service4Mina2c m_client4req;
	private static XStream xstream = new XStream();
	
	/**
	 * Null until setLog is called; ApplicationPartConfig.getPart sets it before calling init.
	 */
	protected Log log = null;

	public Log getLog(){
		return log;
	}
	
	public void setLog(Log log){
		this.log = log; 
	}
	/**
	 * 发送异步请求
	 * @param userId 用户标识
	 * @param termId 终端标识
	 * @param calling 放入map中的callingId
	 * @param map
	 * @param chain
	 * @return 
	 */
	protected final boolean sendAsync(String userId, String termId, 
			       String calling, Map map, Chain chain) {
		return sendAsync(userId, termId, calling, map, chain, null);
	}
	
	/**
	 * 发送异步请求，允许指定comServer
	 * @param userId 用户标识
	 * @param termId 终端标识
	 * @param calling 放入map中的callingId
	 * @param map
	 * @param chain
	 * @param comServer comServer
	 * @return
	 */
	protected final boolean sendAsync(String userId, String termId, 
			       String calling, Map map, Chain chain, String comServer){
		// Stores the calling ID in the caller's own map, so the map passed in is changed by this
		// call.
		map.put("tmpCallingGeneratedByFramework", calling);
		ClientSelector.logger = log;
		ClientAdapter adapter = ClientSelector.getClient(userId);
		boolean bRes = false;
		try {
			// Only an IOException becomes false; any other exception thrown here reaches the
			// caller.
			adapter.sendRequest(map, userId, comServer);
			bRes = true;
		} catch (IOException e) {
			log.warn("send async error", e);
			bRes = false;
		}
		return bRes;
	}
	
	protected final boolean sendAsync(Swap swap, Chain chain){
		ClientSelector.logger = log;
		boolean bRes = false;
		try {
			m_client4req = (Service4Mina2c) BeansContext.getInstance().getBean(swap.getHttpClientName());
			MutableHttpRequest request = HttpCodec.makeRequest(getHttpMethod(), swap.getUri(), swap.getContentType(), swap.getBody(),
					null);
			request.setAttribute("rpid", swap.get("rpid"));
			request.setAttribute("reqStartTime", System.currentTimeMillis());
			request.setAttribute("reqUri", swap.getUri().toString());
			m_client4req.m_open(request, swap.getUri(), 10000L);
			bRes = true;
		} catch (Exception e) {
			// Any exception, including a ClassCastException when the bean is not a Service4Mina2c,
			// is logged and reported as false.
			log.warn("send async Http error", e);
			bRes = false;
		}
		return bRes;
	}

	/**
	 * @param swap
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private byte[] getHttpBody(Swap swap) throws UnsupportedEncodingException {
		// Copies the swap's entries into a plain HashMap, serializes that with XStream and encodes
		// the XML with getCharset(), so a subclass can change the encoding by overriding it.
		Map data = new HashMap();
		data.putAll(swap);
		byte[] body = xstream.toXML(data).getBytes(getCharset());
		return body;
	}
	
	/**
	 * 发送Notify
	 * @param userId
	 * @param map
	 * @return 是否发送成功
	 */
	public boolean sendNotify(String userId, Map map, String comServer){
		ClientSelector.logger = log;
		ClientAdapter adapter = ClientSelector.getClient(userId);	
		boolean bRes = false;
		try {
			adapter.sendNotify(map, userId, comServer);
			bRes = true;
		} catch (IOException e) {
			log.warn("send notify error", e);
			bRes = false;
		}
		return bRes;
	}
	
	public boolean sendNotify(String userId, Map map){
		return sendNotify(userId,map,null);
	}
	
	/**
	 * 同步通讯接口
	 * @param userId
	 * @param map
	 * @return
	 */
	public Map<String, String> sendSync(String userId, Map<String, Object> map, String comServer){
		ClientSelector.logger = log;
		ClientAdapter adapter = ClientSelector.getClient(userId);
		Map<String, String>  retMap = null;
		try {
			retMap = adapter.request(map, userId, comServer);
		} catch (IOException e) {
			log.error("send Sync error", e);
			// Returns an empty map rather than null, so a caller cannot tell a failed exchange
			// from an empty reply by the result alone.
			retMap = new HashMap<String, String>();
		}		 		
		return retMap;
	}

	public Map<String, String> sendSync(String userId, Map<String, Object> map){
		return sendSync(userId,map,null);
	}
	
	public void printMap(Map map) {
		Iterator iter = map.keySet().iterator();
		StringBuffer sb = new StringBuffer();
		while (iter.hasNext()) {
			Object obj = iter.next();
			sb.append("[" + obj + ":" + map.get(obj) + "]");
		}
		log.debug(sb);
	}

	/**
	 * 判断字符串是否为空
	 *
	 * @param str
	 * @return true 为空 false 不为空
	 */
	public boolean isEmpty(String str) {
		// Null and whitespace-only strings both count as empty.
		if (str == null || "".equals(str.trim()))
			return true;
		else
			return false;
	}
	
	/**
	 * Reads the global parameter map of the controller's wrapper; ChkDataByRegex takes its
	 * Service., Regex. and RetCode. entries from here.
	 */
	protected Map getGlobalParam() {
		Controller controller = null;
		try {
			controller = Controller.getInstance();
		} catch (Exception e) {
			// ignore
		}
		return controller.getWrapper().getGlobalParam();
	}
	
	/**
	 * 获得字符集
	 * @return
	 */
	protected String getCharset() {
		return "UTF-8";
	}
	
	/**
	 * 获得请求方式
	 * @return
	 */
	protected String getHttpMethod() {
		// Method passed to HttpCodec.makeRequest by sendAsync(Swap, Chain); override it to use
		// something other than POST.
		return "POST";
	}
	
	/**
	 * 回送应答并结束子链
	 * @param dc
	 * @param chain
	 * @return
	 */
	public boolean response2Close(DataContext dc, Chain chain) {
		// Returns false with no side effects for a null chain, for a chain that isn't a
		// ChildChain, or for a child chain that has a parent; only a top-level child chain sends
		// the reply.
		if(chain == null)
			return false;
		if(!(chain instanceof ChildChain))
			return false;
		ChildChain childChain = (ChildChain)chain;
		/** 有父链的子链不支持回送响应 */
		if(childChain.getParent() != null){
			log.warn("子链中不支持回送响应");
			return false;
		}
		dc.getOut().setMessage(dc.getIn().getMessage());

		String retCode = StringUtil.trim((String) dc.getOut().get("retCode"));
		String retMsg = StringUtil.trim((String) dc.getOut().get("retMsg"));
		// When no reply text is set, it is looked up by funCode, provCode, areaCode and retCode;
		// if the lookup throws, retMsg keeps the value it was read with, and that value is still
		// stored.
		if (isEmpty(retMsg)) {
			String funCode = (String) dc.getIn().get("funCode");
			String provCode = (String) dc.get("provCode");
			String areaCode = (String) dc.get("areaCode");
			try {
				retMsg = Controller.getInstance().getWrapper().getMessageHandler().getMessage(funCode, provCode, areaCode, retCode, dc);
			} catch (Exception e) {
				// ignore
			}
			dc.getOut().put("retMsg", retMsg);
		}
		// The end date is set before dc goes on the output queue, and the chain is marked
		// responded before dc reaches the monitor and other queues.
		dc.setEndDate(new Date());
		chain.getWrapper().getOutQueue().push(dc);
		log.info(chain.getName() + ".response2Close()");
		childChain.setResponsed(true);
		chain.getWrapper().getMonitorQueue().push(dc);
		chain.getWrapper().getOtherQueue().push(dc);
		return true;
	}
}
