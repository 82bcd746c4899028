/*
 * Stand-in for the message client's request callback, which no registry serves.
 */
package com.dallanex.v2.mpsp2;

public interface RequestHandler {
	void doRequest(Request request);
}
