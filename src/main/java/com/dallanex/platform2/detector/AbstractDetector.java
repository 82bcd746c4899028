/*
 * Keeps the configured monitoring targets and, on each pulse, probes every target URL through the
 * subclass's isValid, then replaces the list of reachable URLs in one assignment. initTargets must
 * run before doPulse or either getter, since it stores the targets and creates the empty result
 * list that they read. A log must be set before doPulse, which reports the outcome through it.
 * Between pulses, callers read the results in configuration order.
 */
package com.dallanex.platform2.detector;

import com.dallanex.platform2.config.core.TargetDef;

import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;

/**
 * 监控目标检测器的模板类。
 * 
 */
public abstract class AbstractDetector implements Detector, Pulse {

	protected Log log;

	private List<TargetDef> targets;

	/**
	 * Reachable URLs from the last pulse, in configuration order; it stays empty after initTargets
	 * until the first pulse runs.
	 */
	private Vector<String> valids;

	/**
	 * @see Detector#getValidTarget()
	 */
	public String getValidTarget() {
		String valid = null;
		if (valids.size() > 0) {
			// The first entry is the earliest configured target that passed; for example, targets
			// [a, b] with only b reachable give b.
			valid = valids.get(0);
		}
		return valid;
	}

	/**
	 * @see Detector#getValidTargets()
	 */
	public List<String> getValidTargets() {
		return valids;
	}

	/**
	 * @see Detector#initTargets(java.util.List)
	 */
	@SuppressWarnings("unchecked")
	public void initTargets(List<TargetDef> ts) {
		targets = ts;
		// Results are reset here, so newly set targets count as invalid until the next doPulse.
		valids = new Vector();
	}

	/**
	 * @see com.dallanex.platform2.detector.Pulse#doPulse()
	 */
	@SuppressWarnings("unchecked")
	public void doPulse() {
		// Results are built in a fresh list, so readers keep the previous list while probing runs,
		// and it is swapped in by a single assignment afterwards.
		Vector<String> newValids = new Vector<String>();
		for (int i = 0; i < targets.size(); i++) {
			TargetDef def = targets.get(i);
			if (isValid(def.getUrl())) {
				newValids.add(def.getUrl());
			}
		}
		valids = newValids;
		// 输出检测后的状态信息
		if (newValids.size() == 0) {
			log.warn("(警告)!!! 所有" + getName() + "失效 ！！！" + targets);
		} else if (newValids.size() == targets.size()) {
			log.debug("(极好)所有" + getName() + "有效：" + targets);
		} else {
			log.debug("(不稳定)部分" + getName() + "有效：[有]-" + newValids);
		}

	}

	/**
	 * 判断一个监控目标是否有效。
	 * 
	 * @param url
	 *            目标的url
	 * @return 如果有效，返回true，无效返回false
	 */
	public abstract boolean isValid(String url);

	/**
	 * 返回实现的检测器的名称。
	 * 
	 * @return 检测器的名称
	 */
	public abstract String getName();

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
}
