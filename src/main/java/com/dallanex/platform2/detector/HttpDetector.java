/*
 * Checks a target by sending an HTTP HEAD request through one shared commons-httpclient client,
 * and treats it as valid only when the reply status is 200. It supplies the probe and the display
 * name that AbstractDetector's pulse uses.
 */
package com.dallanex.platform2.detector;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.HeadMethod;

/**
 * Http探测器。通过发送HEAD请求来判断目标的有效性。
 */
public class HttpDetector extends AbstractDetector {

	public final static String NAME = "监控服务器";

	HttpClient client = new HttpClient();

	public HttpDetector() {
		// Limits connection setup to 1000 ms, so an unreachable host fails its probe quickly.
		client.getParams().setParameter("http.connection.timeout",
				new Integer(1000));
	}

	public boolean isValid(String url) {
		try {
			HeadMethod method = new HeadMethod(url);
			int statusCode = client.executeMethod(method);
			// Any other status, for example 404 or 500, makes the target invalid.
			if (statusCode != HttpStatus.SC_OK) {
				return false;
			}
		} catch (Exception e) {
			// Malformed URLs, timeouts and I/O failures all count as invalid instead of
			// propagating into the pulse.
			return false;
		}
		return true;
	}

	/**
	 * @see AbstractDetector#getName()
	 */
	public String getName() {
		return NAME;
	}
}
