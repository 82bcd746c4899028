/*
 * Holds one shared HttpDetector built from the monitoring configuration and hands it out by type.
 * It also creates the configured message-rule class on request and runs a Timer that pulses the
 * detector every minute. init must run before setMonitorsDef, startTimer or getMonitorsRule,
 * because those use the detector, log and configuration that init stores. Calling setMonitorsDef
 * swaps in new targets and empties the valid list until the next pulse.
 */
package com.dallanex.platform2.detector;

import com.dallanex.platform2.config.core.MonitorsDef;
import com.dallanex.platform2.config.core.TargetDef;
import com.dallanex.platform2.loader.LoaderUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;

/**
 * 探测器多元化管理。
 */
public class DetectorManager {

	public static final String TYPE_HTTP = "HTTP";

	public static final String TYPE_RMI = "RMI";

	/**
	 * Single instance, created by the first getInstance call.
	 */
	private static DetectorManager dm = null;

	private HttpDetector http;

	private Timer timer;

	private Log log;

	private MonitorsDef monitorsDef;

	/**
	 * Milliseconds between pulses: 60 * 1000 = 60000, which is one minute.
	 */
	public static final int DETECTION_PERIOD = 60 * 1000;

	private DetectorManager() {
	}

	public static DetectorManager getInstance() {
		if (dm == null) {
			dm = new DetectorManager();
		}
		return dm;
	}

	public void setMonitorsDef(MonitorsDef monitorsDef) {
		this.monitorsDef = monitorsDef;
		// 重载后探测新配置的监控目标
		http.initTargets(monitorsDef.getTargets());
	}

	/**
	 * 初始化全部的监控检测器。
	 * 
	 * @param log
	 * @param monitorsDef
	 */
	public void init(Log log, MonitorsDef monitorsDef) {
		this.log = log;
		http = new HttpDetector();
		http.setLog(log);
		http.initTargets(monitorsDef.getTargets());
		this.monitorsDef = monitorsDef;
	}

	/**
	 * 根据类型类得到相应的检测器。
	 * 
	 * @param type
	 * @return
	 */
	public Detector getDetector(String type) {
		// Only HTTP has a detector, so RMI or any other type returns null.
		if (TYPE_HTTP.equals(type)) {
			return http;
		}
		return null;
	}

	/**
	 * 获得监控目标的信息规则。
	 * 
	 * @return
	 */
	public MonitorsRule getMonitorsRule() {
		// The rule class name comes from the configuration, and each call creates a fresh instance
		// through its no-argument constructor.
		String monitorRule = monitorsDef.getSendRule();
		MonitorsRule obj = null;
		try {
			obj = (MonitorsRule) LoaderUtil.load(monitorRule).newInstance();
		} catch (InstantiationException e) {
			log.error("监控规则类无法实例化" + monitorRule);
		} catch (IllegalAccessException e) {
			log.error("监控规则类无权访问：" + monitorRule);
		} catch (ClassNotFoundException e) {
			log.error("监控规则类不存在：" + monitorRule);
		}
		// Null when loading or instantiation failed, after logging which of the three cases
		// occurred.
		return obj;
	}

	/**
	 * 得到一次发送者批量的大小。
	 * 
	 * @return
	 */
	public int getMonitorBatchSize() {
		// Read from the configuration on each call, so a new MonitorsDef takes effect at once.
		return monitorsDef.getSendNum();
	}

	public void startTimer() {
		// Cancelling any earlier timer first keeps a restart from leaving two timers pulsing.
		stopTimer();
		timer = new Timer();
		PulseTask pulse = new PulseTask();
		// A delay of 0 runs the first pulse at once, then again every DETECTION_PERIOD
		// milliseconds.
		timer.schedule(pulse, 0, DetectorManager.DETECTION_PERIOD);
	}

	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Runs on the Timer thread. Catching Exception keeps one failed pulse from ending the timer,
	 * since an exception escaping run stops a java.util.Timer.
	 */
	class PulseTask extends TimerTask {
		public void run() {
			try {
				log.debug("[Timer][频率(ms)/" + DETECTION_PERIOD + "]:探测监控系统");
				http.doPulse();
			} catch (Exception e) {
				log.warn(e.getMessage(), e);
			}
		}
	}

	/**
	 * @return Returns the log.
	 */
	public Log getLog() {
		return log;
	}

	/**
	 * @param log
	 *            The log to set.
	 */
	public void setLog(Log log) {
		this.log = log;
	}
	
	
	public static void main(String args[]) {
		List https = new ArrayList();
		TargetDef h1 = new TargetDef();
		TargetDef h2 = new TargetDef();
		h1.setUrl("www.sina.com.cn");
		h2.setUrl("http://10.10.41.186:8080/service/monitor/receive.rec");
		https.add(h1);
		https.add(h2);
		
		TargetDef r1 = new TargetDef();
		TargetDef r2 = new TargetDef();
		r1.setUrl("//10.10.41.186:9091/business");
		r2.setUrl("//10.10.41.188:9091/business");
		
		DetectorManager dm = DetectorManager.getInstance();
	}
	
	
}
