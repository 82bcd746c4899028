/*
 * Carries the data for one request through the control flow. As a HashMap it holds any
 * serializable values by key, and its typed fields hold the input and output IO, the Swap, a
 * timeout chain, the begin and end times, the blackboard sequence number and the filter and reply
 * flags. The class also defines the result-code strings, the request-type numbers and the
 * single-letter access types that isLegalAccessType accepts.
 */
package com.dallanex.platform2.controller;

import com.dallanex.platform2.service.Chain;
import com.dallanex.platform2.service.IO;
import com.dallanex.platform2.service.Swap;
import com.dallanex.v2.mpsp2.UmopMessage;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * 该类用于封装控制流程中需要使用的数据<br>
 * */
public class DataContext extends HashMap<String, Serializable> {
	/**
	 * A fixed id keeps serialized contexts readable after recompiling, as long as the serialized
	 * fields stay the same.
	 */
	private static final long serialVersionUID = 6164089339474368475L;

	/**
	 * DataContext请求的处理结果的几种类已预定义，相关代码也预定义:<br>
	 * 
	 * CODE_SUCC: 交易成功<br>
	 * CODE_DEFAULT: 默认<br>
	 * CODE_USER_DEFINED: 用户自定义<br>
	 * CODE_EXCEPTION: 程序异常<br>
	 * CODE_TIMEOUT: 请求超时<br>
	 * CODE_SERVICE_STOP: 服务已停止<br>
	 * CODE_ILLEGAL_ACCESSTYPE: 请求中包含的AccessType非法<br>
	 * CODE_FUNC_NOTEXIST: 请求的功能不存在<br>
	 * CODE_FUNC_CLOSE: 请求的功能已关闭<br>
	 * CODE_FUNC_REJECTIVE_ACCESSTYPE: 请求的AccessType未被允许<br>
	 * CODE_SERVICE_TIMEOUT: 服务超时<br>
	 * CODE_UNSUPPORTED_MESSAGE_SOURSE:不支持的消息来源
	 * CODE_NEED_RPID: 缺少合作伙伴ID<br>
	 * CODE_NEED_CALLING: 缺少主叫号码<br>
	 * CODE_NEED_CHINAMOBILE: 移动号码无效<br>
	 * CODE_NEED_CALLED: 缺少被叫号码<br>
	 * CODE_NEED_REQDATE: 缺少请求日期<br>
	 * CODE_NEED_REQTIME: 缺少请求时间<br>
	 * CODE_TIME_ERROR: 请求时间非法<br>
	 * CODE_NEED_FUNCODE: 缺少功能代码<br>
	 * 
	 * CODE_COMM_ERROR: 通讯失败
	 * CODE_COMM_TIMEOUT: 通讯超时
	 * 
	 * CODE_DB_ERR: 数据库异常
	 * */
	public static final String CODE_SUCC = "0000";
	/**
	 * Codes are compared as strings and are not all the same width: CODE_DEFAULT is a word and
	 * CODE_DB_ERR has eight digits, so callers must not assume four characters.
	 */
	public static final String CODE_DEFAULT = "default";
	public static final String CODE_USER_DEFINED = "????";
	public static final String CODE_EXCEPTION = "9999";
	public static final String CODE_SERVICE_STOP = "9000";
	public static final String CODE_TIMEOUT = "9001";
	public static final String CODE_ILLEGAL_ACCESSTYPE = "9002";
	public static final String CODE_FUNC_NOTEXIST = "9003";
	public static final String CODE_FUNC_CLOSE = "9004";
	public static final String CODE_FUNC_REJECTIVE_ACCESSTYPE = "9005";
	public static final String CODE_SERVICE_TIMEOUT = "9006";
	public static final String CODE_UNSUPPORTED_MESSAGE_SOURSE = "9007";

	/**
	 * The codes are grouped by their first digits: 900x for service and access failures, 910x for
	 * missing or invalid request fields and 990x for communication failures.
	 */
	public static final String CODE_NEED_RPID = "9101";
	public static final String CODE_NEED_CALLING = "9102";
	public static final String CODE_NEED_CHINAMOBILE = "9103";
	public static final String CODE_NEED_CALLED = "9104";
	public static final String CODE_NEED_REQDATE = "9105";
	public static final String CODE_NEED_REQTIME = "9106";
	public static final String CODE_TIME_ERROR = "9107";
	public static final String CODE_NEED_FUNCODE = "9108";

	public static final String CODE_COMM_TIMEOUT = "9901";
	public static final String CODE_COMM_ERROR = "9902";

	public static final String CODE_DB_ERR = "00020000";

	/**
	 * 定义请求的几种类型
	 * 其中,TYPE_REQ-请求,TYPE_RES-响应,TYPE_TIMEOUT-超时
	 * */
	public static final int TYPE_REQ = 1;
	public static final int TYPE_RES = 2;
	public static final int TYPE_TIMEOUT = 3;

	/**
	 * 0 is none of TYPE_REQ, TYPE_RES or TYPE_TIMEOUT, so a new context has no type until setType
	 * is called.
	 */
	private int type = 0;// 请求处理状态
	private long seq;// 该请求对应的在黑板中的序列号
	private boolean isFilterPass = true;// 是否通过过滤器,用于判断是否执行service;默认值是通过的

	// 管理超时事件的链表
	private Chain timeoutChain = null;
	/**
	 * Both stay null until set, and getProcessTime needs both of them.
	 */
	private Date beginDate, endDate;

	// 应用层是否需要回复
	private boolean resFlag = true;

	// 输入部分，属于请求侧
	private IO in = new IO();

	// 软换的处理
	private Swap swap = new Swap();

	// 输出部分，属于响应侧
	private IO out = new IO();

	/**
	 * Access types are single uppercase letters, and isLegalAccessType accepts exactly these ten.
	 */
	public static final String ACCESSTYPE_SMS = "M";
	public static final String ACCESSTYPE_WAP = "Q";
	public static final String ACCESSTYPE_WEB = "W";
	public static final String ACCESSTYPE_IVR = "V";
	public static final String ACCESSTYPE_STK = "T";
	public static final String ACCESSTYPE_GPRS = "G";
	public static final String ACCESSTYPE_USSD = "U";
	public static final String ACCESSTYPE_POS = "P";
	public static final String ACCESSTYPE_ORG = "B";// 机构查询
	public static final String ACCESSTYPE_CHANNEL = "A";// 渠道

	// 以输入消息的来源用户ID作来源标识
	public String getSrcHost(){
		// Needs in to hold a message. Joining the id with "" gives its string form, and a null
		// reference becomes "null".
		UmopMessage um = in.getMessage();
		return um.getSrcUserID()+"";
	}
	
	/**
	 * Leaves seq at 0; the other constructor sets it.
	 */
	public DataContext(){

	}

	/**
	 * 构造器<BR>
	 * 
	 * @param seq 该请求在黑板中的序列值(sn)
	 * */
	public DataContext(long seq) {
		this.seq = seq;
	}

	public static boolean isLegalAccessType(String type) {
		// The value is upper-cased before comparing, so "w" is accepted as "W". A value outside
		// the ten letters, such as "X" or "WW", returns false, and null throws.
		String upperCase = type.toUpperCase();
		if (!ACCESSTYPE_SMS.equals(upperCase)
				&& !ACCESSTYPE_WAP.equals(upperCase)
				&& !ACCESSTYPE_WEB.equals(upperCase)
				&& !ACCESSTYPE_IVR.equals(upperCase)
				&& !ACCESSTYPE_STK.equals(upperCase)
				&& !ACCESSTYPE_GPRS.equals(upperCase)
				&& !ACCESSTYPE_USSD.equals(upperCase)
				&& !ACCESSTYPE_POS.equals(upperCase)
				&& !ACCESSTYPE_ORG.equals(upperCase)
				&& !ACCESSTYPE_CHANNEL.equals(upperCase)) {
			return false;
		}
		return true;
	}
	
	public long getProcessTime() {
		// End minus begin in milliseconds: a begin at 1000 ms and an end at 1250 ms gives 250. The
		// result is negative if the end is earlier, and it throws if either date is unset.
		return endDate.getTime() - beginDate.getTime();
	}

	/** ***************************** setter/getter ***************************** */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public boolean isFilterPass() {
		return isFilterPass;
	}

	public void setFilterPass(boolean isFilterPass) {
		this.isFilterPass = isFilterPass;
	}

	public IO getIn() {
		return in;
	}

	public void setIn(IO in) {
		this.in = in;
	}

	public IO getOut() {
		return out;
	}

	public void setOut(IO out) {
		this.out = out;
	}

	public long getSeq() {
		return seq;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

	public Swap getSwap() {
		return swap;
	}

	public void setSwap(Swap swap) {
		this.swap = swap;
	}

	public Chain getTimeoutChain() {
		return timeoutChain;
	}

	public void setTimeoutChain(Chain timeoutChain) {
		this.timeoutChain = timeoutChain;
	}

	public boolean isResFlag() {
		return resFlag;
	}

	public void setResFlag(boolean resFlag) {
		this.resFlag = resFlag;
	}

}
