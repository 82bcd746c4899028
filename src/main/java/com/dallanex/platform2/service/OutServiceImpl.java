/*
 * Sends the response for each processed DataContext back to the side that made the request. The
 * service method skips request-type outputs. If the view layer is open, it runs the view layer's
 * handleOut on the output and writes any error into it as retCode and Memo. Before sending,
 * getResponse folds indexed keys of the form tag#n into the msgDetail and transDetail lists of
 * maps. sendResponse then chooses the channel: an IHttp session when the request's response is a
 * ResponseAdapter, otherwise a ComClient looked up by name. The constructor takes its log and its
 * queue from the wrapper.
 */
package com.dallanex.platform2.service;

import com.bs3.nio.mina2.codec.IHttp;
import com.dallanex.client.parser.Constant;
import com.dallanex.platform2.controller.Controller;
import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.controller.Wrapper;
import com.dallanex.platform2.remote.msg.ResponseAdapter;
import com.dallanex.platform2.util.PrintUtil;
import com.dallanex.platform2.util.Saveing;
import com.dallanex.platform2.view.ViewController;
import com.dallanex.v2.mpsp2.ComClient;
import com.dallanex.v2.mpsp2.ComClientManager;
import com.dallanex.v2.mpsp2.Request;
import com.dallanex.v2.mpsp2.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OutServiceImpl extends AbstractRunnableService {

	Saveing saveing = null;
	
	/**
	 * 构造函数
	 * @param name 线程名称
	 * @param wrapper  控制中心对象
	 */
	
	public OutServiceImpl(String name, Wrapper wrapper) {
		super(name,wrapper);
		log = wrapper.getLog_service();
		queue = wrapper.getOutQueue();
		saveing = Saveing.getInstance(wrapper.getOutputPath()+"OUT");
	}

	/**
	 * 重写AbstractRunnableService的service方法
	 * 类型转换，并调用具体业务方法
	 * @param obj DataContext上下文数据对象
	 */
	public void service(Object obj) throws Exception{
		DataContext dc = (DataContext) obj;
		IO out = dc.getOut();
		log.info("==============Out START=================");
		// Only responses go on from here; a request-type output is logged and dropped without
		// sending anything.
		if(out.isReq()) {   
			log.debug("\u25b3 \u51fa\u53e3\uff1a\u8bf7\u6c42\uff0cWARNING...Out\u7ebf\u7a0b\u4e0d\u5904\u7406\u8bf7\u6c42\u62a5\u6587\uff0c\u65e5\u5fd7\u4e0d\u5e94\u8be5\u770b\u5230\u8fd9\u4e00\u884c");
			return;
		}else{
			log.debug("\u25b3 \u51fa\u53e3\uff1a\u54cd\u5e94");
		}	
		
		// 接入层处理  out
		try{
			// The result of handleOut is only logged. Any Throwable is turned into retCode and
			// Memo on out, and processing still goes on, so the caller receives an error response
			// rather than none.
			if(Controller.getInstance().getViewOpen()) {
				Map newBody = ViewController.handleOut(out);
				log.debug("\u63a5\u5165\u5c42\u5904\u7406\u7ed3\u679c\uff1a"+ newBody);
			}else{
				log.debug("\u672a\u8fdb\u5165\u63a5\u5165\u5c42\u5904\u7406");
			}	
		}catch(Throwable e){
			log.error(e.getMessage(),e);
			out.put("retCode",DataContext.CODE_EXCEPTION);
			out.put("Memo",e.getMessage());
		}
		
		// A false result is only logged. An IllegalArgumentException from getClient is not caught
		// on this path and leaves service as an exception.
		if (sendResponse(dc)) {
			log.debug("send ok");
		} else {
			log.warn("sendResponse fail");
		}
		log.info("==============Out   END=================");
	}


	protected void resend() {
		List<byte[]> list;
		while((list = saveing.load(1000))!=null && list.size() !=0) {
			for(int i = 0; i < list.size(); i++)	{
				byte[] msg = list.get(i);
			}
		}
	}
	
	/**
	 * 重写AbstractRunnableService的onTerminate方法
	 * 设置主供线程退出时的工作
	 */
	@Override
	public void onTerminate() {
		// When this worker ends, the thread manager is called through addOutThread(1).
		wrapper.getThreadManager().addOutThread(1);
	}
	@Override
	public void clear(){

	}
		
	/**
	 * 获得ComClient的响应对象
	 * 将HashMap类型的out转换为二维对象，并设置给响应对象。
	 * 如果转换出现异常，则不设置二维参数
	 * @param out IO对象
	 * @return res Response响应对象
	 */
	private Response getResponse(IO out) {
		// The response object belongs to the original Request held in out, so out.getMessage()
		// must be a Request here. If the adaptation fails, the response is returned without the 3D
		// map.
		Response res = ((Request) out.getMessage()).getResponse();
		try {
			Map adaptedMap = adapte(out);
			res.putMap_3d(adaptedMap);
		}catch(Exception e ) {
			log.warn(e.getMessage(),e);
		}
		return res;
	}
	
	/**
	 * 将HashMap类型的out转换为二维对象，并返回一个HashMap类型的对象。
	 * @param objBody HashMap类型的对象
	 * @return Map HashMap类型的对象
	 * @throws Exception  异常
	 */
	@SuppressWarnings("unchecked")
	private Map adapte(Map objBody) throws Exception{
		// The method returns out itself, changed in place. Iterating over a copy lets keys be
		// removed from the original during the loop without a ConcurrentModificationException. If
		// an exception stops the loop, the keys already handled stay removed from out.
		final Map orignalBody = objBody;
		final Map body = new HashMap();
		body.putAll(orignalBody);
		final Set<String>  keys = body.keySet();
		final Iterator<String> keyIter = keys.iterator();
		final List<Map> msgDetail = new ArrayList<Map>();
		final List<Map> transDetail = new ArrayList<Map>();
		while(keyIter.hasNext()) {
			final String key = keyIter.next();
			// The split is at the first '#'. A key such as T#1#2 leaves "1#2" as the index, and
			// parseInt then throws NumberFormatException.
			final int idx_sharp =key.indexOf("#") ;
			if(idx_sharp != -1 ) {
				final String bef_sharp = key.substring(0,idx_sharp );
				final String aft_sharp = key.substring(idx_sharp+1,key.length());
				// Arrays.binarySearch needs TAGS_MSG and TAGS_TRANS to be sorted. A tag is checked
				// against the message tags first, so a tag found in both lists goes to msgDetail.
				final int msgInt = Arrays.binarySearch(Constant.TAGS_MSG, bef_sharp);
				if(msgInt >= 0 ) {
					// Example: a value under key T#2, where T is in TAGS_MSG, ends up as
					// msgDetail.get(2).put(T, value). The value must be a String, or the cast
					// throws ClassCastException.
					adapte(msgDetail,Integer.parseInt(aft_sharp),bef_sharp,(String)body.get(key));
				} else {
					final int transInt = Arrays.binarySearch(Constant.TAGS_TRANS, bef_sharp);
					if(transInt >= 0) { 
						adapte(transDetail,Integer.parseInt(aft_sharp),bef_sharp,(String)body.get(key));
					} else {
						throw new Exception("\u5e26\u6709#\u7684key\uff0c\u4e0d\u5c5e\u4e8e\u7236\u6807\u7b7e:msgDetail;\u4e5f\u4e0d\u5c5e\u4e8e\u7236\u6807\u7b7etransDetail");
					}
				}
				orignalBody.remove(key);
			}
		}
		// An empty list is not added, so out carries msgDetail or transDetail only when at least
		// one indexed key was found.
		if(msgDetail.size() > 0) {
			orignalBody.put("msgDetail", msgDetail);
		}
		if(transDetail.size() > 0) {
			orignalBody.put("transDetail", transDetail);
		}
		return orignalBody;
	}
	
	/**
	 * 给Map中的元素追加一个维度
	 * @param element  元素(List类型)
	 * @param index 维度的索引
	 * @param key  轴的key
	 * @param value 轴的值
	 */
	@SuppressWarnings("unchecked")
	private void adapte(List<Map> element,int index,String  key,String value){
		// The list is padded with empty maps up to index. For example, index 2 on an empty list
		// adds maps at 0, 1 and 2, and only map 2 gets the entry. A negative index makes get
		// throw.
		if(index >= element.size()){
			for(int i = element.size();i < index + 1;i++){
				element.add(i,new HashMap());
			}	
		}
		final Map innerElement = element.get(index);
		innerElement.put(key,value);
	}
    
	/**
	 * 发送response
	 * @param response Response响应对象
	 * @return result 是否发送成功
	 */
	private boolean sendResponse_20091215(Response response) {
		ComClient client = getClient(null);
		try{ 
			client.sendResponse(response);
			new PrintUtil().printMessage(log, false, false, "Out\u7ebf\u7a0b\u54cd\u5e94", null, null, response.toString());
			return true;
		}catch(IOException e){
			new PrintUtil().printMessage(log, false, false, "Out\u7ebf\u7a0b\u54cd\u5e94\u5f02\u5e38", null, null, response.toString());
			return false;
		}
	}
	
	 /**
     * 发送response
     * @param dc 上下文对象
     * @return result 是否发送成功
     */
    private boolean sendResponse(final DataContext dc){
    	final Response response = getResponse(dc.getOut());
		if (response instanceof ResponseAdapter) {
			final ResponseAdapter adapter = (ResponseAdapter) response;
			return sendResponseByHttp(dc.getOut(), adapter);
		} else {
			// remove consumes tempComServerName, so the server name in the context applies to this
			// one send only.
			return sendResponseByComClient(response,(String)dc.remove("tempComServerName"));
		}
    }

	protected boolean sendResponseByComClient(final Object response,final String comServerName) {
		try{ 
			// Only IOException is turned into false. A name that cannot be resolved gives an
			// IllegalArgumentException, which propagates to the caller.
			getClient(comServerName).sendResponse((Response)response);
			new PrintUtil().printMessage(log, false, false, "Out\u7ebf\u7a0b\u54cd\u5e94", null, null, response.toString());
			return true;
		}catch(IOException e){
			new PrintUtil().printMessage(log, false, false, "Out\u7ebf\u7a0b\u54cd\u5e94\u5f02\u5e38", null, null, response.toString());
			return false;
		}
	}
    
    protected ComClient getClient(String comServerName) {
    	ComClient client;
    	// A null or empty name falls back to the client named ONLINE. A named client that cannot
    	// be found raises IllegalArgumentException instead of falling back.
    	if(comServerName == null || comServerName.equals("")) {
    		log.info(String.format("\u54cd\u5e94\u901a\u8fc7\u9ed8\u8ba4\u5ba2\u6237\u7aef%s\u53d1\u9001", "ONLINE"));
    		return ComClientManager.getComClient("ONLINE");
    	} else {
    		if((client = ComClientManager.getComClient(comServerName)) != null) {
    			log.info(String.format("\u54cd\u5e94\u901a\u8fc7\u5ba2\u6237\u7aef%s\u53d1\u9001", comServerName));
        		return client;	
    		}
    		throw new IllegalArgumentException(String.format("\u627e\u4e0d\u5230\u540d\u79f0\u4e3a%s\u7684ComClient\u5b9e\u4f8b!", comServerName));
    	}
    }

	protected boolean sendResponseByHttp(final IO out,final ResponseAdapter adapter) {
    	// 无报文体时使用适配器生成的字节，编码统一为GBK
    	byte[] resBytes = null;
    	String charset = null;
    	String resStr = "";
		try{
			resBytes = out.getBody();
			// The charset is used only to build the log text. The bytes are written unchanged,
			// with out's content type.
			if (resBytes == null || resBytes.length == 0) {
				resBytes = adapter.getBytes();
				charset = "GBK";
			} else {
				charset = out.getCharset();
			}
			resStr = newString(resBytes, charset);
			log.info(String.format("Encode[%d]B charSet[%s]body:%s", resBytes.length, charset, resStr));
			IHttp.HResponse res = new IHttp.HResponse();
			res.setBody(out.getContentType(), resBytes);
			adapter.getSession().write2close(res);
		} catch(Throwable e) {
			new PrintUtil().printMessage(log, false, false, "Out\u7ebf\u7a0b\u54cd\u5e94\u5f02\u5e38", null, null, resStr);
			log.error(e.getMessage(),e);   
			return false;
		}
		new PrintUtil().printMessage(log, false, false, "Out\u7ebf\u7a0b\u54cd\u5e94", null, null, resStr);
		return true;
	}
    
	private String newString(byte[] bs,String charset){
		// A null array or an unsupported charset name gives an empty string, so logging never
		// fails on these cases.
		if(bs == null){
			return "";
		}
		try{
		    return new String(bs,charset);
		}catch(UnsupportedEncodingException e){
			return "";
		}
	}
}
