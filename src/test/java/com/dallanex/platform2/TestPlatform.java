package com.dallanex.platform2;

import com.dallanex.platform2.controller.LogManager;
import com.dallanex.platform2.controller.PathManager;
import com.dallanex.platform2.util.XmlUtil;

import java.io.File;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

/**
 * Starts the platform once per test JVM, the way Startup does, and talks to it over HTTP.
 */
public class TestPlatform {
	public static final String BASE = "http://127.0.0.1:18080/";
	/**
	 * Read and written only inside the synchronized start.
	 */
	private static boolean started;
	private static final HttpClient client = HttpClient.newHttpClient();

	public static synchronized void start() throws Exception {
		if (!started) {
			// PathManager takes the first class path directory, which under test is test-classes
			PathManager paths = PathManager.getInstance(LogManager.getInstance().getLog_init());
			// Relative to the working directory, so tests must run from the project root.
			String root = new File("target/classes").getAbsolutePath() + File.separator;
			paths.setRoot(root);
			paths.setResource(root + "resources" + File.separator);
			paths.setOutput(root + "output" + File.separator);
			// The HTTP access must listen on the port in BASE.
			Startup.main(new String[0]);
			// Set only after main returns, so a failed start is tried again by the next call.
			started = true;
		}
	}

	/** GET, or POST when body is not null; the XML reply as a map. */
	public static Map<String, Object> call(String path, String body) throws Exception {
		// Every call starts the platform if needed, so test order does not matter.
		start();
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(BASE + path));
		if (body != null) {
			request.POST(HttpRequest.BodyPublishers.ofString(body));
		}
		// The status code is not checked; the body is parsed whatever it is.
		HttpResponse<byte[]> response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
		return XmlUtil.decodeBySax(response.body());
	}
}
