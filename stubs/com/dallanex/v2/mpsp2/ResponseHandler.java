/*
 * Stand-in for the message client's response callback, which no registry serves.
 */
package com.dallanex.v2.mpsp2;

public interface ResponseHandler {
	void doResponse(Response response);
}
