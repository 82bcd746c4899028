/*
 * Creates a new ComClientAdapter on each call, passing whatever static logger is set at that
 * moment.
 */
package com.dallanex.platform2.remote;

import com.dallanex.platform2.remote.client.ComClientAdapter;

import org.apache.commons.logging.Log;

public class ClientSelector {
	public static Log logger;

	public static ClientAdapter getClient(String userId)

	{
		return new ComClientAdapter(logger);
	}
}
