/*
 * A Response that also holds the MINA HTTP request, response and session, with null passed to the
 * superclass constructor each time. getBytes and toString decide between the parsed XML top node
 * and the raw xmlBytes.
 */
package com.dallanex.platform2.remote.msg;

import com.bs3.inf.IProcessors;
import com.dallanex.v2.mpsp2.Response;

import java.io.IOException;

import org.apache.mina.filter.codec.http.MutableHttpRequest;
import org.apache.mina.filter.codec.http.MutableHttpResponse;

/**
 * 提供连接器所需要的的Response
 *
 */
public class ResponseAdapter extends Response {
	private transient IProcessors.HSessionInf session;

	public ResponseAdapter() {
		super(null);
	}

	private transient MutableHttpResponse resp;
	private transient MutableHttpRequest req;

	public ResponseAdapter(MutableHttpResponse resp) {
		super(null);
		this.resp = resp;
	}

	public ResponseAdapter(IProcessors.HSessionInf session, MutableHttpRequest req,
			MutableHttpResponse resp) {
		super(null);
		this.session = session;
		this.resp = resp;
		this.req = req;
	}

	public MutableHttpResponse getHttpResp() {
		return resp;
	}

	public MutableHttpRequest getHttpReq() {
		return req;
	}

	public IProcessors.HSessionInf getSession() {
		return session;
	}

	public void setSession(IProcessors.HSessionInf session) {
		this.session = session;
	}

	// an empty top node means the content is only held as raw bytes
	public byte[] getBytes() throws IOException {
		// When the node has no attributes, children or text, xmlBytes is returned as it is, and
		// may be null. Otherwise the node is serialised with the platform default charset.
		if(xmlTopNode.getAttributes()==null && xmlTopNode.getChilds()==null && xmlTopNode.getString()==null ){
			return xmlBytes;
		}
		return xmlTopNode.toString().getBytes();
	}
	
	@Override
	public String toString(){
		// In the empty-node case the output starts with a newline, and a null byte array gives
		// just "\n" instead of throwing.
		if(xmlTopNode.getAttributes()==null && xmlTopNode.getChilds()==null && xmlTopNode.getString()==null ){
			if(xmlBytes == null){
				return "\n";
			}
			return "\n" + (new String(xmlBytes));
		}
		return xmlTopNode.toString();
	}
}
