/*
 * Stand-in for the message client, which no registry serves. A client is registered on the
 * in-process ComServer under a user id and hands what arrives to its RequestHandler and
 * ResponseHandler. request() waits for the answer; sendRequest() has it delivered later to the
 * ResponseHandler; sendNotify() expects none.
 */
package com.dallanex.v2.mpsp2;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ComClient {
	/** How long request() waits for its answer. */
	static final long REQUEST_TIMEOUT_MS = 30000L;

	private final String name;
	private final String userId;
	private final RequestHandler requestHandler;
	private final ResponseHandler responseHandler;
	private final Map<Long, CompletableFuture<Response>> waiting = new ConcurrentHashMap<Long, CompletableFuture<Response>>();

	ComClient(String name, String userId, RequestHandler requestHandler, ResponseHandler responseHandler) {
		this.name = name;
		this.userId = userId;
		this.requestHandler = requestHandler;
		this.responseHandler = responseHandler;
	}

	String getName() {
		return name;
	}

	private void address(Request request, String dstUserId, boolean notify) {
		request.srcUserID = userId;
		request.dstUserID = dstUserId;
		request.seq = ComServer.nextSeq();
		request.notify = notify;
	}

	public Response request(Request request, String dstUserId) throws IOException {
		address(request, dstUserId, false);
		CompletableFuture<Response> answer = new CompletableFuture<Response>();
		waiting.put(request.seq, answer);
		try {
			ComServer.deliver(request);
			return answer.get(REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS);
		} catch (TimeoutException e) {
			throw new IOException("no response from " + dstUserId + " in " + REQUEST_TIMEOUT_MS + "ms");
		} catch (Exception e) {
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		} finally {
			waiting.remove(request.seq);
		}
	}

	public void sendRequest(Request request, String dstUserId) throws IOException {
		address(request, dstUserId, false);
		ComServer.deliver(request);
	}

	public void sendNotify(Request request, String dstUserId) throws IOException {
		address(request, dstUserId, true);
		ComServer.deliver(request);
	}

	public void sendResponse(Response response) throws IOException {
		ComServer.deliver(response);
	}

	void receive(Request request) {
		requestHandler.doRequest(request);
	}

	void receive(Response response) {
		CompletableFuture<Response> answer = waiting.remove(response.seq);
		if (answer != null) {
			answer.complete(response);
		} else if (responseHandler != null) {
			responseHandler.doResponse(response);
		}
	}
}
