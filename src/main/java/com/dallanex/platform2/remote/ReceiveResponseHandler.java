/*
 * Turns communication responses into DataContexts and puts them at the head of the service queue.
 * For a ResponseAdapter the HTTP body is decoded into a map and the session is closed afterwards;
 * any other Response is wrapped in an IO directly. Without a non-blank rpid the context is
 * answered at once with an error code instead of being queued. The body charset is chosen in order
 * from the request's reqtags query parameter, the response content type, the Content-Encoding
 * header, and finally the file.encoding system property. A body is decoded with XStream when the
 * request carries no accept tag, and with the SAX decoder when it does.
 */
package com.dallanex.platform2.remote;

import com.bs3.inf.IProcessors;
import com.bs3.nio.mina2.codec.HttpCodec;
import com.bs3.utils.MyLog;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;
import com.dallanex.platform2.controller.Controller;
import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.controller.LogManager;
import com.dallanex.platform2.exception.RetCodeException;
import com.dallanex.platform2.remote.msg.ResponseAdapter;
import com.dallanex.platform2.service.IO;
import com.dallanex.platform2.util.PrintUtil;
import com.dallanex.platform2.util.StringUtil;
import com.dallanex.platform2.util.XmlUtil;
import com.dallanex.util.SAXmlDecoder;
import com.dallanex.util.XmlTopNode;
import com.dallanex.v2.mpsp2.Response;
import com.dallanex.v2.mpsp2.ResponseHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.http.MutableHttpMessage;
import org.apache.mina.filter.codec.http.MutableHttpRequest;
import org.apache.mina.filter.codec.http.MutableHttpResponse;

public class ReceiveResponseHandler extends ReceiveMessageHandler implements
		ResponseHandler {
	private static MyLog _log = MyLog.getLog(ReceiveResponseHandler.class);

	/**
	 * 处理通讯响应，送入业务队列队首
	 */
	public void doResponse(Response res) {
		// Created outside the try so both catch blocks can write a return code into its output.
		DataContext dc = new DataContext();
		try {
			IO in = null;
			if ((res instanceof ResponseAdapter)) {
				Map resMap = getResMap((ResponseAdapter) res);
				in = new IO();
				// A null map leaves the input empty, which then fails the rpid check below.
				if (resMap != null) {
					in.putAll(resMap);
				}
			} else {
				in = new IO(res);
				new PrintUtil().printMessage(null, true, false, "响应处理器",
						new Date(), null, res.toString());
			}
			in.setReq(false);
			dc.setBeginDate(new Date());
			dc.setType(DataContext.TYPE_RES);
			String rpid = (String) in.get("rpid");
			if ((rpid == null) || ("".equals(rpid.trim()))) {
				throw new RetCodeException(DataContext.CODE_NEED_RPID);
			}
			dc.setIn(in);
			// push2First puts the response ahead of contexts already waiting in the service queue.
			Controller.getInstance().getWrapper().getServiceQueue()
					.push2First(dc);
		} catch (RetCodeException e) {
			_log.error(e, e.getMessage(), new Object[0]);
			dc.getOut().put("retCode", e.getMessage());
			response(dc, "receiveRes-RetCodeException");
		} catch (Throwable e) {
			_log.error(e, e.getMessage(), new Object[0]);
			dc.getOut().put("retCode", DataContext.CODE_EXCEPTION);
			dc.getOut().put("Memo", e.getMessage());
			dc.getOut().setThrowable(e);
			response(dc, "receiveRes-Throwable");
		}
	}

	/**
	 * The session is closed in finally, whether decoding succeeded or not, and a failure while
	 * closing is only logged.
	 */
	private Map getResMap(ResponseAdapter res) throws Exception {
		Map resMap = new HashMap();
		try {
			resMap.putAll(getMapFromHttpResp(res.getHttpReq(),
					res.getHttpResp()));
		} catch (CannotResolveClassException crce) {
			Map reqMap = getMapFromHttpReq(res.getHttpReq());
			_log.debug("从MutableHttpRequest中获取原始数据:%s", new Object[] { reqMap });
			resMap.putAll(reqMap);
			resMap.put("retCode", DataContext.CODE_EXCEPTION);
		} finally {
			try {
				closeSession(res.getSession());
			} catch (Throwable e) {
				_log.error(e, e.getMessage(), new Object[0]);
			}
		}
		_log.debug("getResMap():%s", new Object[] { resMap });
		return resMap;
	}

	private Map getMapFromHttpResp(MutableHttpRequest httpReq,
			MutableHttpResponse httpResp) {
		// A missing request or response yields an empty map, so the caller sees no rpid.
		if ((httpReq == null) || (httpResp == null)) {
			return new HashMap();
		}
		String cType = getContentTypeFromRequest(httpReq);
		String charset = getCharset(httpReq, httpResp);
	
		// rpid, reqUri and reqStartTime are read from attributes stored on the outgoing request;
		// timeuse is the elapsed milliseconds since that start time.
		String rpid = (String) httpReq.getAttribute("rpid");
		String uri = (String) httpReq.getAttribute("reqUri");
		long reqStartTime = ((Long) httpReq.getAttribute("reqStartTime"))
				.longValue();
		long timeuse = System.currentTimeMillis() - reqStartTime;

		Map result = new HashMap();
		if (rpid != null) {
			result.put("rpid", rpid);
		}
		// No accept tag in reqtags selects XStream; any accept value selects the SAX decoder.
		if (cType == null) {
			result.putAll(decodeBodyByXStream(httpResp, charset));
		} else {
			result.putAll(decodeBodyByDom(httpResp, charset));
		}
		String retCode = StringUtil.trim((String) result.get("retCode"));
		// Writes a performance line of rpid, retCode, uri and elapsed milliseconds, for example
		// "R1,00,/svc,35".
		LogManager
				.getInstance()
				.getLog_performance()
				.info(String.format("%s,%s,%s,%d", new Object[] { rpid,
						retCode, uri, Long.valueOf(timeuse) }));

		return result;
	}

	private void closeSession(IProcessors.HSessionInf session) {
		if (session == null) {
			return;
		}
		session.close(String.format("Get Resp,Close Session(%s)",
				new Object[] { session.getSessionId() }));
	}

	/**
	 * Returns the first non-empty charset in the fallback order. It is null only when every step
	 * is empty, since the last step defaults to UTF-8 unless file.encoding is set but empty.
	 */
	private String getCharset(MutableHttpRequest httpReq,
			MutableHttpResponse httpResp) {
		String charset = getCharsetFromRequest(httpReq);
		if (!(StringUtil.isEmpty(charset))) {
			_log.info("getCharsetFromRequest=%s", new Object[] { charset });
			return charset;
		}

		charset = HttpCodec.getBodyCharset(httpResp, null);
		if (!(StringUtil.isEmpty(charset))) {
			_log.info("getCharsetFromResponseContentType=%s",
					new Object[] { charset });
			return charset;
		}
		charset = getCharsetFromHttpHeader(httpResp);
		if (!(StringUtil.isEmpty(charset))) {
			_log.info("getCharsetFromResponseContentEncoding=%s",
					new Object[] { charset });
			return charset;
		}
		charset = getCharsetFromProps();
		if (!(StringUtil.isEmpty(charset))) {
			_log.info("getCharsetFromSystemProperties=%s",
					new Object[] { charset });
			return charset;
		}
		return null;
	}

	String getCharsetFromRequest(MutableHttpRequest httpReq) {
		return getTagFromRequest(httpReq, "accept-charset");
	}

	String getContentTypeFromRequest(MutableHttpRequest httpReq) {
		return getTagFromRequest(httpReq, "accept");
	}

	/**
	 * Null request, null URI or an empty query all give null.
	 */
	String getTagFromRequest(MutableHttpRequest httpReq, String tag) {
		if ((httpReq == null) || (httpReq.getRequestUri() == null))
			return null;
		String query = httpReq.getRequestUri().getQuery();
		if ((query == null) || (query.equals(""))) {
			return null;
		}

		return getQueryTags(query).get(tag);
	}

	/**
	 * Reads the reqtags value up to the next '&' ("reqtags=" is 8 characters), splits it on ';'
	 * and then each part on ':'. For example "a=1&reqtags=accept:xml;accept-charset:GBK&b=2" gives
	 * {accept=xml, accept-charset=GBK}. Parts without ':' are skipped, and only the first two
	 * pieces of a part are used.
	 */
	Map<String, String> getQueryTags(String query) {
		Map result = new HashMap();
		int pos = query.indexOf("reqtags=");
		if (pos != -1) {
			int pos2 = query.indexOf('&', pos);
			String reqtags;
			if (pos2 != -1) {
				reqtags = query.substring(pos + 8, pos2);
			} else
				reqtags = query.substring(pos + 8);

			String[] tags = reqtags.split(";", -1);
			for (String t : tags) {
				String[] kv = StringUtil.split(t, ":");
				if (kv.length > 1)
					result.put(kv[0], kv[1]);
			}
		}
		return result;
	}

	private String getCharsetFromHttpHeader(MutableHttpMessage httpMsg) {
		// The Content-Encoding header value is taken as the charset name.
		return httpMsg.getHeader("Content-Encoding");
	}

	private String getCharsetFromProps() {
		return System.getProperty("file.encoding", "UTF-8");
	}

	protected Map getMapFromHttpReq(MutableHttpRequest httpReq)
			throws Exception {
		if (httpReq == null) {
			return new HashMap();
		}
		// No response is passed, so the charset comes from the request's reqtags or the later
		// fallbacks.
		String charset = getCharset(httpReq, null);
		return decodeBodyByXStream(httpReq, charset);
	}

	/**
	 * A request body is decoded from its buffer's array without the charset, and a response body
	 * from a stream with it. Any failure is logged and yields an empty map.
	 */
	protected Map decodeBodyByXStream(MutableHttpMessage httpMsg, String charset) {
		try {
			if ((httpMsg instanceof MutableHttpRequest)) {
				IoBuffer buffer = httpMsg.getContent();
				return ((Map) XmlUtil.decodeByXStream(buffer.array()));
			}

			MutableHttpResponse resp = (MutableHttpResponse) httpMsg;
			return ((Map) XmlUtil.decodeByXStream(resp.getContent()
					.asInputStream(), charset));
		} catch (Throwable t) {
			_log.warn(t.getMessage(), new Object[] { t });
		}
		return new HashMap();
	}

	protected Map decodeBodyByDom(MutableHttpMessage httpMsg, String charset) {
		try {
			XmlTopNode topNode;
			if ((httpMsg instanceof MutableHttpRequest)) {
				IoBuffer buffer = httpMsg.getContent();
				topNode = new SAXmlDecoder().decode(buffer.array());
			} else {
				MutableHttpResponse resp = (MutableHttpResponse) httpMsg;
				topNode = new SAXmlDecoder().decode(resp.getContent()
						.asInputStream());
			}
			// Decoding failures are logged and yield an empty map, as with XStream.
			return topNode.getMap_3d();
		} catch (Throwable t) {
			_log.warn(t.getMessage(), new Object[] { t });
		}
		return new HashMap();
	}
}
