/*
 * Stand-in for the message client's registry of named clients, which no registry serves.
 */
package com.dallanex.v2.mpsp2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ComClientManager {
	private static final Map<String, ComClient> clients = new ConcurrentHashMap<String, ComClient>();

	/** The client of that name, or null. */
	public static ComClient getComClient(String name) {
		return clients.get(name);
	}

	/** Makes a client, registers it on the com server under userId and keeps it under name. */
	public static ComClient addComClient(String name, String userId, RequestHandler requestHandler,
			ResponseHandler responseHandler) {
		ComClient client = new ComClient(name, userId, requestHandler, responseHandler);
		ComServer.register(userId, client);
		clients.put(name, client);
		return client;
	}
}
