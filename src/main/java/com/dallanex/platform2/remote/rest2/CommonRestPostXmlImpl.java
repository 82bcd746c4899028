/*
 * Handles POSTed XML for any URI. doCreate decodes the body with XmlUtil.decodeBySax and sets
 * funCode from the last URI segment. It then loads the map into a RequestAdapter bound to the
 * session and passes it to ReceiveRequestHandler. Any failure closes the session and is logged,
 * and doCreate returns 0 on both success and failure.
 */
package com.dallanex.platform2.remote.rest2;

import com.bs3.ext.rest2.Restlet4HttpAdaptor;
import com.bs3.inf.IProcessors;
import com.bs3.nio.mina2.codec.IHttp;
import com.bs3.utils.MyLog;
import com.dallanex.platform2.remote.ReceiveRequestHandler;
import com.dallanex.platform2.remote.msg.RequestAdapter;
import com.dallanex.platform2.util.StringUtil;
import com.dallanex.platform2.util.XmlUtil;

import java.util.Map;

/**
 * 此Restlet类用于处理post xml格式的请求
 */
public class CommonRestPostXmlImpl extends Restlet4HttpAdaptor {
	private static MyLog _log = MyLog.getLog(CommonRestPostXmlImpl.class);
	
	private ReceiveRequestHandler requestHandler = new ReceiveRequestHandler();

	@Override
	public boolean canDo(IProcessors.HSessionInf session, Map<String, String> urlArgs,
			String uri) {
		// Accepts every session and URI, so this handler never turns a request away at routing
		// time.
		return true;
	}

	@Override
	protected Object doCreate(IProcessors.HSessionInf session, IHttp.HRequest ireq,
			Map<String, String> urlargs) {
		final byte[] body = ireq.getContentBinary();

		try {
			RequestAdapter req = new RequestAdapter(session);
			Map reqMap = parseBody(session, body);
			buildFuncode(reqMap,getArgsUri(urlargs));
			req.putMap_3d(reqMap);
			requestHandler.doRequest(req);
		} catch (Throwable th) {
			// Catching Throwable means parse errors, handler errors and Errors all end the
			// connection instead of leaving the client waiting.
			doException(session, ireq.querystring);
			_log.error(th, th.getMessage());
		}
		return 0;
	}

	protected void doException(IProcessors.HSessionInf session, String queryString) {
		// A null session is skipped here; parseBody calls getSessionId, so a null session fails
		// earlier and is only logged.
		if (session != null)
			session.close("CommonRestletImpl.doException...");
	}

	// the last segment of the uri is used as the function code
	protected void buildFuncode(Map m, String uri) {
		if (uri == null || uri.equals("")) {
			return;
		}
		String[] args = StringUtil.split(uri, "/");
		if (args.length != 0) {
			// If the URI splits into "api" and "query", funCode becomes "query", overwriting any
			// funCode the body already had.
			m.put("funCode", args[args.length - 1]);
		}
	}

	
	protected Map<String, Object> parseBody(IProcessors.HSessionInf session,byte[] body) throws Exception {
		Map<String, Object> map = XmlUtil.decodeBySax(body);
		_log.debug("session[%s], Data[%s] ", new Object[]{session.getSessionId(), map});
		return map;
	}

	protected String getCharset() {
		return "GBK";
	}
}
