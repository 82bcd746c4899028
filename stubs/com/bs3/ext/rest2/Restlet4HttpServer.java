/*
 * Stand-in for the com.bs3 REST server (built on MINA), which no registry serves: the JDK's
 * own HTTP server, hosting Restlet4HttpAdaptor handlers on path prefixes (the longest
 * matching prefix wins). Set up as a bean (see com.bs3.ioc.core.BeansContext): host, port,
 * and mounts as "path=class" pairs separated by commas; start() opens the port.
 */
package com.bs3.ext.rest2;

import com.bs3.inf.IProcessors;
import com.bs3.nio.mina2.codec.IHttp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Restlet4HttpServer {
	private static final Log log = LogFactory.getLog(Restlet4HttpServer.class);
	private static final AtomicLong sessions = new AtomicLong();

	private String host = "127.0.0.1";
	private int port;
	private String mounts = "";
	private HttpServer server;

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setMounts(String mounts) {
		this.mounts = mounts;
	}

	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		for (String mount : mounts.split(",")) {
			String[] pathAndClass = mount.trim().split("=");
			mount(pathAndClass[0].trim(), (Restlet4HttpAdaptor) Class.forName(pathAndClass[1].trim())
					.getDeclaredConstructor().newInstance());
		}
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		log.info("HTTP server on " + host + ":" + port + " mounts " + mounts);
	}

	private void mount(final String path, final Restlet4HttpAdaptor adaptor) {
		server.createContext(path, exchange -> handle(path, adaptor, exchange));
	}

	private void handle(String path, Restlet4HttpAdaptor adaptor, HttpExchange exchange) {
		Session session = new Session(exchange);
		try {
			String uri = exchange.getRequestURI().getRawPath();
			Map<String, String> urlArgs = new HashMap<String, String>();
			urlArgs.put(Restlet4HttpAdaptor.ARGS_URI, uri.substring(Math.min(path.length(), uri.length())));
			if (!adaptor.canDo(session, urlArgs, uri)) {
				session.status(404);
				return;
			}
			String query = exchange.getRequestURI().getRawQuery();
			IHttp.HRequest request = new IHttp.HRequest(query == null ? "" : query,
					exchange.getRequestBody().readAllBytes());
			String method = exchange.getRequestMethod();
			if ("GET".equals(method)) {
				adaptor.doList(session, request, urlArgs);
			} else if ("POST".equals(method)) {
				adaptor.doCreate(session, request, urlArgs);
			} else if ("HEAD".equals(method)) {
				session.status(200);
			} else {
				session.status(405);
			}
		} catch (UnsupportedOperationException e) {
			session.status(405);
		} catch (Throwable t) {
			log.warn("handler failed: " + t, t);
			session.status(500);
		}
	}

	/** The server side of one exchange, answered once. */
	static class Session implements IProcessors.HSessionInf {
		private final String id = "s" + sessions.incrementAndGet();
		private final HttpExchange exchange;
		private boolean done;

		Session(HttpExchange exchange) {
			this.exchange = exchange;
		}

		public String getSessionId() {
			return id;
		}

		public synchronized void close(String reason) {
			if (!done) {
				done = true;
				log.debug(id + " closed: " + reason);
				exchange.close();
			}
		}

		public synchronized void write2close(IHttp.HResponse response) {
			if (done) {
				return;
			}
			done = true;
			byte[] body = response.getBody() == null ? new byte[0] : response.getBody();
			try (OutputStream out = exchange.getResponseBody()) {
				if (response.getContentType() != null) {
					exchange.getResponseHeaders().set("Content-Type", response.getContentType());
				}
				exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				out.write(body);
			} catch (IOException e) {
				log.warn(id + " reply failed: " + e);
			} finally {
				exchange.close();
			}
		}

		synchronized void status(int code) {
			if (done) {
				return;
			}
			done = true;
			try {
				exchange.sendResponseHeaders(code, -1);
			} catch (IOException e) {
				log.warn(id + " status failed: " + e);
			} finally {
				exchange.close();
			}
		}
	}
}
