package com.dallanex.platform2.remote.client;

import com.bs2.inf.Service4QInf;
import com.bs3.inf.IProcessors;
import com.bs3.nio.mina2.codec.HttpCodec;
import com.bs3.utils.MyLog;
import com.dallanex.platform2.remote.msg.ResponseAdapter;
import com.dallanex.v2.mpsp2.ResponseHandler;

import org.apache.mina.filter.codec.http.MutableHttpRequest;
import org.apache.mina.filter.codec.http.MutableHttpResponse;

/**
 * Receives HTTP replies from the asynchronous RPC layer and passes them on as ResponseAdapter
 * objects. doResponse casts the raw objects to MINA HTTP types, and doResponse4Http normalises the
 * response and hands it with its session and request to the ResponseHandler. setResponseHandler
 * must be called before any reply arrives, because doResponse4Http uses that field without a null
 * check. Timeouts are only logged.
 */
public class HttpClientHProc extends IProcessors.HP4RpcAdaptor{
	private static final MyLog _log = MyLog.getLog(HttpClientHProc.class);

	private ResponseHandler responseHandler;
	
	@Override
	public void doResponse(IProcessors.HSessionInf session, Object request, Object response) {
		String sessionId = session.getSessionId();
		_log.debug("# doResponse(%s)...session =%s", new Object[]{sessionId,session});
		
		// The casts assume the HTTP codec produced both objects; any other type throws
		// ClassCastException here.
		MutableHttpRequest hreq = (MutableHttpRequest)request;
		MutableHttpResponse hres = (MutableHttpResponse)response;

		doResponse4Http(session, hreq, hres);
	}
	@Override
	public void doTimeout(Object request, Service4QInf sendq) {
		MutableHttpRequest hreq = (MutableHttpRequest)request;
		
		doTimeout4Http(hreq);
	}
	protected void doResponse4Http(IProcessors.HSessionInf session, MutableHttpRequest req,MutableHttpResponse resp) {
		String sessionId = session.getSessionId();
		
		// The result replaces resp, so the handler gets the response after makeResponseNoTrunk has
		// processed it with the flag set to true.
		resp = HttpCodec.makeResponseNoTrunk(resp, true);
		
		_log.debug("# doResponse4Http(%s)...ok", new Object[]{sessionId,resp});
		
		responseHandler.doResponse(new ResponseAdapter(session, req, resp));
	}
	protected void doTimeout4Http(MutableHttpRequest hreq) {
		_log.debug("# doTimeout4Http()...%s", new Object[]{hreq});
	}
	public void setResponseHandler(ResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}
}
