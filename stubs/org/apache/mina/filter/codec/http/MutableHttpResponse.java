/*
 * Stand-in for the old MINA HTTP codec's response, which no registry serves.
 */
package org.apache.mina.filter.codec.http;

public class MutableHttpResponse extends MutableHttpMessage {
	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
