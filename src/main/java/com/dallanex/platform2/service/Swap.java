/*
 * Swap extends IO to carry the outcome of an exchange: a result code (RESULT_OK, RESULT_EXCEPTION
 * or RESULT_TIMEOUT), the Throwable if there was one, a destination URI and a destination user id.
 * The copy constructor takes over an IO's entries, message, customer data and request flag.
 * ApplicationCallConfig uses a Swap with RESULT_EXCEPTION to report a failed sub-chain to its
 * parent.
 */
package com.dallanex.platform2.service;

import java.net.URI;

/**
 *	此类是交换流程管理传递出来的数据的类
 */

public class Swap extends IO {
	private static final long serialVersionUID = -7129484435062060082L;
	public static int RESULT_OK = 0;
	public static int RESULT_EXCEPTION = -1;
	public static int RESULT_TIMEOUT = 1;

	/**
	 * This field is null until setDstUserId is called.
	 */
	private String dstUserId = null;
	private URI uri;

	/**
	 * @return dst url
	 */
	public final URI getUri() {
		return uri;
	}
	public final void setUri(URI uri) {
		this.uri = uri;
	}

	public final void setUri(String uri) {
		if (uri == null) {
			throw new IllegalArgumentException("uri==null");		
		}
		// URI.create throws IllegalArgumentException on a malformed string, just as a null is
		// rejected above.
		this.uri = URI.create(uri);
	}
	
	public Swap() {
	}
	
	public Swap(IO io) {
		putAll(io);
		message = io.getMessage();
		setCustData(io.getCustData());
		setReq(io.isReq());
	}

	/**
	 * 异常
	 */
	private Throwable e;
	/**
	 * 通讯结果
	 * 0:OK,其它为失败
	 */
	private int result;

	public Throwable getE() {
		return e;
	}

	public void setE(Throwable e) {
		this.e = e;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Swap[result=");
		sb.append(result);
		sb.append(",e=");
		sb.append(e);
		sb.append("]");
		// The result and the exception come first, followed by IO's own text.
		sb.append(super.toString());
		return sb.toString();
	}
	public String getDstUserId() {
		return dstUserId;
	}
	public void setDstUserId(String dstUserId) {
		this.dstUserId = dstUserId;
	}
}
