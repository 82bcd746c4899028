/*
 * A Request that keeps the HTTP session it came in on, so each ResponseAdapter made by getResponse
 * can reply on that session.
 */
package com.dallanex.platform2.remote.msg;

import com.bs3.inf.IProcessors;
import com.dallanex.v2.mpsp2.Request;
import com.dallanex.v2.mpsp2.Response;

/**
 * 提供连接器所需要的的Request
 *
 */
public class RequestAdapter extends Request {

	/**
	 * Marked transient, so Java serialization leaves the live session out.
	 */
	private transient IProcessors.HSessionInf session;

	public RequestAdapter(IProcessors.HSessionInf session) {
		this.session = session;
	}


	public IProcessors.HSessionInf getSession() {
		return session;
	}

	public Response getResponse(){
		ResponseAdapter response = new ResponseAdapter();
		response.setSession(session);
		return response;
	}

}
