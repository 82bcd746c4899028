/*
 * Serializable bean holding an int count, a rule string and a list of TargetDef entries; the
 * getters and setters store and return references as given, with no copying or validation.
 */
package com.dallanex.platform2.config.core;

import java.io.Serializable;
import java.util.List;

public class MonitorsDef implements Serializable{
	private static final long serialVersionUID = -1255665423531217205L;
	private int sendNum;
	private String sendRule;
	private List<TargetDef> targets;
	public int getSendNum() {
		return sendNum;
	}
	public void setSendNum(int sendNum) {
		this.sendNum = sendNum;
	}
	public String getSendRule() {
		return sendRule;
	}
	public void setSendRule(String sendRule) {
		this.sendRule = sendRule;
	}
	public List<TargetDef> getTargets() {
		return targets;
	}
	public void setTargets(List<TargetDef> targets) {
		this.targets = targets;
	}
	
}
