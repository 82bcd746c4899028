/*
 * Stand-in for the message client's request, which no registry serves.
 */
package com.dallanex.v2.mpsp2;

public class Request extends UmopMessage {
	private static final long serialVersionUID = 1L;

	public void setCustData(byte[] custData) {
		this.custData = custData;
	}

	/** Name of the ComClient this request arrived on; null before delivery. */
	public String getComServer() {
		return comServer;
	}

	/** The response that answers this request, addressed back to its sender. */
	public Response getResponse() {
		return new Response(this);
	}

	/** A copy as the receiving side sees it. */
	Request copyFor(String receivingClient) {
		Request copy = new Request();
		copy.putMap_3d(getMap_3d());
		copy.srcUserID = srcUserID;
		copy.dstUserID = dstUserID;
		copy.seq = seq;
		copy.custData = custData;
		copy.notify = notify;
		copy.comServer = receivingClient;
		return copy;
	}
}
