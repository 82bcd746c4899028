/*
 * Takes contexts from the monitor queue, turns each into a line with the monitors rule and writes
 * it to the business log. A static buffer of messages is joined with | by doEmpty and posted over
 * HTTP. Posting tries the last target that succeeded first, then the HTTP detector's valid targets
 * in turn, and remembers whichever accepts. resend replays messages saved in the store and puts
 * the unsent tail back when a post fails.
 */
package com.dallanex.platform2.service;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.controller.Wrapper;
import com.dallanex.platform2.detector.Detector;
import com.dallanex.platform2.detector.DetectorManager;
import com.dallanex.platform2.detector.MonitorsRule;
import com.dallanex.platform2.util.Saveing;

import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;

/**
 * <p>
 * 监控服务线程
 * </p>
 * 包括：<br>
 * 从监控服务队列中提要，根据监控规则解析现场，<br>
 * 并写入业务日志中。<br>
 */
public class MonitorServiceImpl extends AbstractRunnableService {
	public static final String Connecting_Timeout_key = "http.connection.timeout";
	
	public static final Integer Connecting_Timeout = new Integer(3000);

	private static String SEPARATOR = "|";

	String nodeId = null;

	Saveing saveing = null;

	// 上次发送成功的url
	String lastSuccTarget;

	private MonitorsRule rule;

	/**
	 * Buffer capacity from the detector manager's batch size; it is static, so each constructor
	 * sets it again for all instances.
	 */
	private static int sendNum;

	/**
	 * Number of buffered messages, which is also the index of the next free slot.
	 */
	private static int currentNum;

	private static String[] dataContexts = null;

	/**
	 * Lock that doEmpty holds while it drains the static buffer.
	 */
	private static String dataLock = "dataLock";

	private Log busiLog;

	public MonitorServiceImpl(String name, Wrapper wrapper) {
		super(name, wrapper);
		this.log = wrapper.getLog_monitor();
		this.busiLog = wrapper.getLog_mpsp();
		this.queue = wrapper.getMonitorQueue();
		nodeId = wrapper.getNodeId();
		saveing = Saveing.getInstance(wrapper.getOutputPath() + name);
		this.rule = DetectorManager.getInstance().getMonitorsRule();
		sendNum =DetectorManager.getInstance().getMonitorBatchSize();
	}

	public void service(Object currentObject) throws Exception {
		log.info("==============Monitor START=================");
		DataContext dc = (DataContext) currentObject;
		String msg = rule.resolve(dc);				
		busiLog.info(msg);
		log.info("==============Monitor   END=================");
	}
	/**
	 * 缓存一条待发送的监控信息.
	 */
	private void addMsg(String msg) {
		// The array is allocated with sendNum slots on first use and again after each doEmpty
		// resets it to null.
		if(dataContexts ==null){
			//初始化監控現場空間
			dataContexts = new String[sendNum];
		}
		dataContexts[currentNum++]=msg;
		
	}
	/**
	 * 把上一次的未发送的内容重新发.
	 */
	protected void resend() {
		List<byte[]> list;
		// Loads batches until the store is empty. On the first failed send, that message and the
		// rest of its batch go back to the head of the store and replay stops, which keeps their
		// order.
		while ((list = saveing.load(1000)) != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				byte[] msg = list.get(i);
				if (!send(new String(msg))) {
					saveing.appendHead(list.subList(i, list.size()));
					return;
				}
			}
		}
	}
	/**
	 * 服务线程终止，monitor线程数+1
	 */
	@Override
	public void onTerminate() {
		wrapper.getThreadManager().addMonitorThread(1); 
	}
	@Override
	public void clear() {
		log.debug("doClear in Monitor");		
		doEmpty();
	}

	@Override
	protected void doEmpty() {	
		StringBuffer resultMsg = null;			
		// The buffer is detached under the lock and posted only after the lock is released, so the
		// HTTP call never holds dataLock. The trailing | is removed, so messages a and b are sent
		// as a|b.
		synchronized(dataLock) {
			if(dataContexts!=null){
				resultMsg = new StringBuffer();
				for(int i = 0 ; i < currentNum ;i++){
					resultMsg.append(dataContexts[i] + SEPARATOR);
				}
				dataContexts = null;
				currentNum = 0;
				//去除最后一个分隔号
				resultMsg.deleteCharAt(resultMsg.length()-1);			
			}
		}	
		if(resultMsg!=null){
			String result = resultMsg.toString();
			log.debug("doEmpty sendData:"+result);
			if(send(result)){
				log.debug("send ok");
			}else{
				log.debug("send fail");
			}
		}	
	}

	/**
	 * The remembered target is tried first and forgotten if it fails. The detector's valid targets
	 * are then tried in list order, and the first that accepts is remembered; false means the list
	 * is empty or no target accepted.
	 */
	protected boolean send(String msg) {
		if (!isEmpty(lastSuccTarget)) {
			if (send(lastSuccTarget, msg)) {
				return true;
			}
			lastSuccTarget = null;
		}
		
		DetectorManager mgr = DetectorManager.getInstance();
		Detector detector = mgr.getDetector(DetectorManager.TYPE_HTTP);
		List<String> targets = detector.getValidTargets();
		if (targets == null || targets.size() == 0) {
			return false;
		}
		targets.remove(lastSuccTarget);
		for (int i = 0; i < targets.size(); i++) {
			String target = targets.get(i);
			if (send(target, msg)) {
				lastSuccTarget = target;
				return true;
			}
		}
		return false;
	}

	/**
	 * Posts nodeId and content as form parameters. Only HTTP 200 counts as success; any exception
	 * is logged and yields false, and the connection is released in every case.
	 */
	protected boolean send(String target, String msg) {
		PostMethod method = null;
		try {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(Connecting_Timeout_key,Connecting_Timeout);
			method = new PostMethod(target);
			NameValuePair nodeId = new NameValuePair("nodeId", this.nodeId);
			NameValuePair content = new NameValuePair("content", msg);
			method.setRequestBody(new NameValuePair[] { nodeId, content });
			int statusCode = client.executeMethod(method);
			log.info("返回码：" + statusCode);
			if (statusCode != HttpStatus.SC_OK) {
				log.error("出现未成功返回码:" + statusCode);
				return false;
			}
			return true;
		} catch(Exception e){
			log.error(e.getMessage());
		} finally {
			if (method != null)
				method.releaseConnection();			
		}
		return false;
	}

	public String getNodeId() {
		return this.nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

}
