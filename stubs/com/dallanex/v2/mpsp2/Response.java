/*
 * Stand-in for the message client's response, which no registry serves.
 * A response made from a request goes back to that request's sender and exchange.
 */
package com.dallanex.v2.mpsp2;

import java.util.Map;

public class Response extends UmopMessage {
	private static final long serialVersionUID = 1L;

	public Response(Request request) {
		if (request != null) {
			srcUserID = request.dstUserID;
			dstUserID = request.srcUserID;
			seq = request.seq;
			comServer = request.comServer;
			notify = request.notify;
		}
	}

	/** The fields of the answer. */
	public Map getMap() {
		return getMap_3d();
	}
}
