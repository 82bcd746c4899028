/*
 * Sends map-shaped messages through named ComClient instances from ComClientManager. The
 * two-argument overloads pass a null server name, which getClient maps to the "ONLINE" client.
 * Each three-argument method copies the body into a new Request and sends it to dest through the
 * chosen client. It then logs the request, plus the response for request(), with timestamps taken
 * just before and after the send. Only request() waits for and returns a reply map.
 */
package com.dallanex.platform2.remote.client;

import com.dallanex.platform2.remote.ClientAdapter;
import com.dallanex.platform2.util.PrintUtil;
import com.dallanex.v2.mpsp2.ComClient;
import com.dallanex.v2.mpsp2.ComClientManager;
import com.dallanex.v2.mpsp2.Request;
import com.dallanex.v2.mpsp2.Response;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.apache.commons.logging.Log;

public class ComClientAdapter implements ClientAdapter{
	
	private Log logger;
	public ComClientAdapter(Log logger){
		this.logger = logger;
	}
	@Override
	public Map request(Map body, String dest) throws IOException {
		return request(body,dest,null);
	}
	@Override
	public void sendNotify(Map body, String dest) throws IOException {
		sendNotify(body,dest,null);
	}
	@Override
	public void sendRequest(Map body, String dest) throws IOException {
		sendRequest(body,dest,null);
	}
	protected ComClient getClient(String comServerName){
		ComClient client = null;
		// A null or empty name selects the "ONLINE" client, so callers can leave the server name
		// out.
		if ((comServerName == null) || comServerName.equals("")) {
			logger.info(String.format("请求通过默认客户端%s发送","ONLINE"));
			client = ComClientManager.getComClient("ONLINE");
		} else {
			client = ComClientManager.getComClient(comServerName);
			// A named client that is not registered fails fast with IllegalArgumentException
			// instead of sending to nothing.
			if (client == null){
				throw new IllegalArgumentException(String.format("找不到名称为%s的ComClient实例!", comServerName));
			}
			logger.info(String.format("请求通过客户端%s发送", comServerName));
		}
		return client;
	}
	public Map request(Map body, String dest, String comServerName)
			throws IOException {
		Request req = new Request();
		req.putMap_3d(body);
		Response res = null;
		// begin and end bracket only the network call, so the logged time leaves out building the
		// Request.
		Date begin = new Date();
		res = getClient(comServerName).request(req,dest);
		Date end = new Date();
		new PrintUtil().printMessage(logger, false, true, "抽象类同步请求+响应", begin, end, req.toString()+res.toString());
		// The caller gets the response body as a map, not the Response wrapper.
		return res.getMap();
	}
	public void sendNotify(Map body, String dest, String comServerName)
			throws IOException {
		Request req = new Request();
		req.putMap_3d(body);
		Date begin = new Date();
		getClient(comServerName).sendNotify(req,dest);
		Date end = new Date();
		new PrintUtil().printMessage(logger, false, true, "抽象类请求", begin, end, req.toString());
	}
	public void sendRequest(Map body, String dest, String comServerName)
			throws IOException {
		Request req = new Request();
		// the framework passes the calling data through the body; move it into the customer data
		String cd = (String) body.get("tmpCallingGeneratedByFramework");
		if (cd!=null)
			req.setCustData(cd.getBytes());
		// The key is removed before putMap_3d so the calling data goes only in the customer data
		// and not in the body fields as well; this also changes the caller's map.
		body.remove("tmpCallingGeneratedByFramework");
		req.putMap_3d(body);
		Date begin = new Date();
		getClient(comServerName).sendRequest(req, dest);
		Date end = new Date();
		new PrintUtil().printMessage(logger, false, true, "抽象类请求", begin, end, req.toString());
	}

}
