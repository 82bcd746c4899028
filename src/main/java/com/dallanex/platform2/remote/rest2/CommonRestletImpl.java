/*
 * Turns GET query strings (doList) and POST form bodies (doCreate) into request maps. Both paths
 * meet in doRequest: it parses the string with queryString2map, adds funCode from the last URI
 * segment, and wraps the map in a RequestAdapter for ReceiveRequestHandler. Any failure inside
 * doRequest closes the session. POST bodies are decoded and trimmed with getCharset, which returns
 * "GBK", and that charset is also used to URL-decode the values.
 */
package com.dallanex.platform2.remote.rest2;

import com.bs3.ext.rest2.Restlet4HttpAdaptor;
import com.bs3.inf.IProcessors;
import com.bs3.nio.mina2.codec.IHttp;
import com.dallanex.platform2.remote.ReceiveRequestHandler;
import com.dallanex.platform2.remote.msg.RequestAdapter;
import com.dallanex.platform2.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CommonRestletImpl extends Restlet4HttpAdaptor {
	private static Logger logger = Logger.getLogger(CommonRestletImpl.class);
	
	private ReceiveRequestHandler requestHandler = new ReceiveRequestHandler();

	@Override
	public boolean canDo(IProcessors.HSessionInf session, Map<String, String> urlArgs,
			String uri) {
		// Accepts every session and URI.
		return true;
	}

	@Override
	protected Object doList(IProcessors.HSessionInf session, IHttp.HRequest ireq,
			Map<String, String> urlargs) {
		String queryString = ireq.querystring;

		doRequest(session, urlargs, queryString);
		return 0;
	}

	@Override
	protected Object doCreate(IProcessors.HSessionInf session, IHttp.HRequest ireq,
			Map<String, String> urlargs) {
		final byte[] body = ireq.getContentBinary();

		String queryString;
		try {
			queryString = new String(body, getCharset()).trim();
		} catch (UnsupportedEncodingException e) {
			// This is thrown outside doRequest's try, so a bad charset reaches the caller and does
			// not close the session.
			throw new IllegalArgumentException(e);
		}
		doRequest(session, urlargs, queryString);
		return 0;
	}

	protected void doRequest(IProcessors.HSessionInf session,
			Map<String, String> urlargs, String queryString) {
		// This runs before the try, so a null session throws here to the caller instead of
		// reaching doException.
		logger.debug(String.format("session[%s],QueryString[%s] ", session.getSessionId(),
				queryString));

		try {
			RequestAdapter req = new RequestAdapter(session);
			Map reqMap = queryString2map(queryString);
			buildFuncode(reqMap,getArgsUri(urlargs));
			req.putMap_3d(reqMap);
			requestHandler.doRequest(req);
		} catch (Throwable th) {
			doException(session, queryString);
			logger.error(th.getMessage(), th);
		}
	}

	protected void doException(IProcessors.HSessionInf session, String queryString) {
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
			m.put("funCode", args[args.length - 1]);
		}
	}

	/**
	 * Pairs are split on "&" by first turning it into a tab, so a tab already in the string also
	 * separates pairs. Take "a=1&c": it gives a="1" and c="". Any pair that does not split into
	 * exactly two parts on "=" is stored with an empty value.
	 */
	protected Map<String, Object> queryString2map(String queryString)
			throws Exception {
		String str = queryString.replaceAll("&", "\t");
		String[] ss = StringUtil.split(str, "\t");
		Map<String, Object> body = new HashMap<String, Object>();
		for (String kv : ss) {
			String[] s = StringUtil.split(kv, "=");
			// A null split result is skipped so that one empty segment does not stop the whole
			// parse.
			if (s == null) {
				continue;
			}
			if (s.length == 2) {
				// Only the value is URL-decoded, with getCharset. Keys are just trimmed, so an
				// encoded key stays encoded.
				body.put(s[0].trim(), URLDecoder.decode(s[1].trim(),
						getCharset()));
			} else {
				body.put(s[0].trim(), "");
			}
		}
		logger.debug(String.format("QueryString2Map[%s]", body));
		return body;
	}

	protected String getCharset() {
		return "GBK";
	}
}
