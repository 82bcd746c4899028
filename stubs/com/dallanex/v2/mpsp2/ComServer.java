/*
 * Stand-in for the message client's com server, which cannot be had here: an in-process
 * switch. Each ComClient registers under its user id; a request is delivered to the client
 * registered under its destination, and a response back to the request's sender, each on a
 * thread of the server's own, as a network would.
 */
package com.dallanex.v2.mpsp2;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

class ComServer {
	private static final Map<String, ComClient> users = new ConcurrentHashMap<String, ComClient>();
	private static final AtomicLong seq = new AtomicLong();
	private static final ExecutorService delivery = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "ComServer");
		t.setDaemon(true);
		return t;
	});

	static void register(String userId, ComClient client) {
		users.put(userId, client);
	}

	static long nextSeq() {
		return seq.incrementAndGet();
	}

	static void deliver(Request request) throws IOException {
		final ComClient target = target(request.dstUserID);
		final Request received = request.copyFor(target.getName());
		delivery.execute(() -> target.receive(received));
	}

	static void deliver(final Response response) throws IOException {
		if (response.notify) {
			return; // a notify has no answer
		}
		final ComClient target = target(response.dstUserID);
		delivery.execute(() -> target.receive(response));
	}

	private static ComClient target(String userId) throws IOException {
		ComClient target = userId == null ? null : users.get(userId);
		if (target == null) {
			throw new IOException("unknown destination user id: " + userId);
		}
		return target;
	}
}
