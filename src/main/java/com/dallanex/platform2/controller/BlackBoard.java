package com.dallanex.platform2.controller;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 说明:监视平台状态的容器, 持久记录平台状态, 撇除并独立于组件运行状态变化
 */
public class BlackBoard implements Serializable {
	private static final long serialVersionUID = 299991077315454411L;
	/**
	 * 可能多线程并发操作的关键变量 */
	AtomicLong totalMilliSecond = new AtomicLong(0L);
	AtomicLong averageMilliSecond = new AtomicLong(0L);
	AtomicLong maximumMilliSecond = new AtomicLong(0L);
	/**
	 * Starts at Long.MAX_VALUE so the first addTime value always becomes the minimum. clear()
	 * restores this same start value.
	 */
	AtomicLong minimumMilliSecond = new AtomicLong(Long.MAX_VALUE);
	
	/**
	 * 业务交易累积笔数 */
	AtomicLong busiNumber = new AtomicLong(0L);
	/**
	 * 业务交易成功笔数 */
	AtomicLong succNumber = new AtomicLong(0L);
	/**
	 * 业务交易异常笔数 */
	AtomicLong failNumber = new AtomicLong(0L);
	/**
	 * 业务处理异常笔数 (比如引发了NullPointerException)*/
	AtomicLong exceNumber = new AtomicLong(0L);
	/**
	 * 异常或失败交易记录的响应码*/
	Set<String> codes = new HashSet<String>();
	Map<String, AtomicLong> code_num_mapping = new HashMap<String, AtomicLong>();
	/**
	 * 异常或失败交易记录的异常备忘*/
	Set<Throwable> throwables = new HashSet<Throwable>();
	Map<String, AtomicLong> exp_num_mapping = new HashMap<String, AtomicLong>();
	/**
	 * 异常或失败交易记录的异常备忘*/
	Map<String, String> exp_mes_mapping = new HashMap<String, String>();
	/**
	 * 平台启动时间*/
	Date platformStartDate = null;
	/**
	 * 节点编号*/
	String nodeId = null;

	/**
	 * 添加业务记录 
	 */
	public void addBusiCounter() {
		busiNumber.incrementAndGet();
	}
	/**
	 * 增加成功交易数
	 */
	public void addSuccCounter() {
		// Each success, failure or exception also counts once toward busiNumber, so the three
		// counters together add up to busiNumber.
		this.addBusiCounter();
		succNumber.incrementAndGet();
	}
	/**
	 * 增加失败交易数
	 */
	public void addFailCounter() {
		this.addBusiCounter();
		failNumber.incrementAndGet();
	}
	/**
	 * 增加异常数
	 */
	public void addExceCounter() {
		this.addBusiCounter();
		exceNumber.incrementAndGet();
	}
	
	/**
	 * 添加异常或失败交易记录的响应码
	 * @param retCode
	 */
	public synchronized void addFailCode(String retCode) {
		this.codes.add(retCode);
		// Called under the object lock, so the check-then-put cannot create two counters for one
		// code.
		if (code_num_mapping.containsKey(retCode)) {
			code_num_mapping.get(retCode).incrementAndGet();
		}
		else {
			code_num_mapping.put(retCode, new AtomicLong(1L));
		}
	}
	/**
	 * 展现异常或失败交易记录的响应码
	 */
	public synchronized String viewFailCodeInfo() {
		// Synchronized like addFailCode, so the codes cannot change while they are listed.
		Iterator<String> iter = code_num_mapping.keySet().iterator();
		StringBuffer sb = new StringBuffer();
		while (iter.hasNext()) {
			String code = iter.next();
			AtomicLong num = code_num_mapping.get(code);
			sb.append(code);
			sb.append("=");
			sb.append(num.longValue());
			sb.append(";\n");
		}
		return sb.toString();
	}
	
	/**
	 * 添加异常或失败交易记录的异常备忘
	 * @param t
	 */
	public synchronized void addThrowable(Throwable t) {
		// A null throwable is ignored, so it is counted nowhere.
		if (t == null)
			return;
		// Keys are the exception's class name, so instances of one type share one count, and
		// only the first instance of each type is kept in throwables.
		String kind = t.getClass().getName();
		if (exp_num_mapping.containsKey(kind)) {
			exp_num_mapping.get(kind).incrementAndGet();
		}
		else {
			this.throwables.add(t);
			exp_num_mapping.put(kind, new AtomicLong(1L));
		}
		// The message is overwritten each time, so the last message seen for a key is the one
		// shown.
		exp_mes_mapping.put(kind, t.getMessage());
	}
	/**
	 * 展现异常或失败交易记录的异常备忘
	 */
	public synchronized String viewThrowableInfo() {
		Iterator<String> iter = exp_num_mapping.keySet().iterator();
		StringBuffer sb = new StringBuffer();
		while (iter.hasNext()) {
			String kind = iter.next();
			AtomicLong num = exp_num_mapping.get(kind);
			// One line per exception class, with its count and last message.
			sb.append(kind);
			sb.append("=");
			sb.append(num.longValue());
			sb.append("(");
			sb.append(exp_mes_mapping.get(kind));
			sb.append(")");
			sb.append(";\n");
		}
		return sb.toString();
	}
	
	
	/**
	 * 添加时间记录
	 * @param time
	 */
	public void addTime(long time) {
		totalMilliSecond.addAndGet(time);
		// Divides the running total by busiNumber at call time, so a counter method must have run
		// first. If busiNumber is still 0 the BigDecimal division throws ArithmeticException.
		// Example: total 1005 over 4 transactions gives 251.25, stored as 251.
		averageMilliSecond.set((
				new BigDecimal(totalMilliSecond.longValue())
				.divide(new BigDecimal(busiNumber.longValue()),4)
				).longValue());
		// The max and min are updated atomically, so two concurrent calls cannot overwrite each
		// other's extreme.
		if (time > maximumMilliSecond.longValue()) {
			maximumMilliSecond.accumulateAndGet(time, Math::max);
		}
		if (time < minimumMilliSecond.longValue()) {
			minimumMilliSecond.accumulateAndGet(time, Math::min);
		}
	}
	
	
	/**
	 * 清除所有记录
	 */
	public synchronized boolean clear() {
		// Resets each field on its own. The codes and throwables are cleared under the lock their
		// adds take, but the counters and times are not, so a concurrent count can land between
		// the resets and survive the clear.
		totalMilliSecond.set(0L);
		averageMilliSecond.set(0L);
		maximumMilliSecond.set(0L);
		minimumMilliSecond.set(Long.MAX_VALUE);
		busiNumber.set(0L);
		succNumber.set(0L);
		failNumber.set(0L);
		exceNumber.set(0L);
		codes.clear();
		code_num_mapping.clear();
		throwables.clear();
		exp_num_mapping.clear();
		exp_mes_mapping.clear();
		return true;
	}
	
	public long getTotalMilliSecond() {
		return totalMilliSecond.longValue();
	}
	
	public long getAverageMilliSecond() {
		return averageMilliSecond.longValue();
	}
	public long getMaximumMilliSecond() {
		return maximumMilliSecond.longValue();
	}
	public long getMinimumMilliSecond() {
		return minimumMilliSecond.longValue();
	}
	public Date getPlatformStartDate() {
		return platformStartDate;
	}
	public void setPlatformStartDate(Date platformStartDate) {
		this.platformStartDate = platformStartDate;
	}
	public String getNodeId() {
		return nodeId;
	}
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	public long getBusiNumber() {
		return busiNumber.longValue();
	}
	public long getSuccNumber() {
		return succNumber.longValue();
	}
	public long getFailNumber() {
		return failNumber.longValue();
	}
	public long getExceNumber() {
		return exceNumber.longValue();
	}
	
	public Set<String> getCodes() {
		// Returns the live set rather than a copy, so callers see, and can change, the recorded
		// codes.
		return codes;
	}
	public Set<Throwable> getMemos() {
		return throwables;
	}
	

}
