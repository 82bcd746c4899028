/*
 * Stand-in for the com.bs3 network processor interfaces, which no registry serves.
 */
package com.bs3.inf;

import com.bs2.inf.Service4QInf;
import com.bs3.nio.mina2.codec.IHttp;

public interface IProcessors {
	/** One HTTP exchange: answered once with write2close, or dropped with close. */
	interface HSessionInf {
		String getSessionId();

		/** Closes without a reply. */
		void close(String reason);

		/** Writes the reply, then closes. */
		void write2close(IHttp.HResponse response);
	}

	/** Receives what comes back for a request sent by a client (Service4Mina2c). */
	abstract class HP4RpcAdaptor {
		public abstract void doResponse(HSessionInf session, Object request, Object response);

		public abstract void doTimeout(Object request, Service4QInf sendq);
	}
}
