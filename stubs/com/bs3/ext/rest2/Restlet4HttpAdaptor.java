/*
 * Stand-in for the com.bs3 REST handler base, which no registry serves. A handler is mounted
 * on a path of Restlet4HttpServer: GET goes to doList, POST to doCreate, once canDo agrees.
 * Handlers return at once; the reply is written later through the session.
 */
package com.bs3.ext.rest2;

import com.bs3.inf.IProcessors;
import com.bs3.nio.mina2.codec.IHttp;

import java.util.Map;

public abstract class Restlet4HttpAdaptor {
	/** Key of the url arguments under which the server puts the path after the mount point. */
	static final String ARGS_URI = "argsUri";

	public abstract boolean canDo(IProcessors.HSessionInf session, Map<String, String> urlArgs, String uri);

	protected Object doList(IProcessors.HSessionInf session, IHttp.HRequest request, Map<String, String> urlArgs) {
		throw new UnsupportedOperationException("GET");
	}

	protected Object doCreate(IProcessors.HSessionInf session, IHttp.HRequest request, Map<String, String> urlArgs) {
		throw new UnsupportedOperationException("POST");
	}

	/** The path after the handler's mount point, such as "a/b/pay". */
	public String getArgsUri(Map<String, String> urlArgs) {
		return urlArgs.get(ARGS_URI);
	}
}
