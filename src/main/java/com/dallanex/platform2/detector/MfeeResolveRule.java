/*
 * Builds a comma-separated monitoring line from the DataContext with thirteen values followed by
 * the processing time. Most values come from a busi_-prefixed key first and fall back to one or
 * more alternative keys when that value is missing or empty. All values except retCode are read
 * from the context itself rather than its input or output map, and none are trimmed.
 */
package com.dallanex.platform2.detector;

import com.dallanex.platform2.controller.DataContext;

/**
 * 监控信息规则。优先取busi_前缀的字段，为空时取备用字段。
 * 
 */
public class MfeeResolveRule implements MonitorsRule {

	private static final String separator = ",";
	
	public String resolve(DataContext dc) {
		StringBuilder sb = new StringBuilder();

		String rpid = getString((String) dc.get("busi_rpid"));//rpid
		// A fallback applies only when the preferred value is exactly empty; since values are not
		// trimmed, a blank value such as a single space is kept.
		rpid = rpid.equals("") ? getString((String) dc.get("rpid")) : rpid;
		sb.append(rpid);
		sb.append(separator);
		
		String platTime = getString((String) dc.get("busi_platTime"));//请求时间
		platTime = platTime.equals("") ? getString((String) dc.get("platTime")) : platTime;
		sb.append(platTime);
		sb.append(separator);
		
		String channelId = getString((String) dc.get("busi_channelId"));//通道Id
		channelId = channelId.equals("") ? getString((String) dc.get("channelId")) : channelId;
		sb.append(channelId);
		sb.append(separator);
		
		String reqTrace = getString((String) dc.get("busi_reqTrace"));//请求序列号
		reqTrace = reqTrace.equals("") ? getString((String) dc.get("reqTrace")) : reqTrace;
		sb.append(reqTrace);
		sb.append(separator);
		
		// funCode and retCode have no busi_ variant, and retCode comes from the output map.
		sb.append(getString((String) dc.get("funCode")));//funCode
		sb.append(separator);
		
		sb.append(getString((String) dc.getOut().get("retCode")));//retCode
		sb.append(separator);
		
		//bankId
		String bankId = getString((String) dc.get("busi_bankId"));
		bankId = bankId.equals("") ? getString((String) dc.get("bankId")) : bankId;
		sb.append(bankId);
		sb.append(separator);
		
		//mobileId
		String mobileId = getString((String) dc.get("busi_mobileId"));
		// Chained fallbacks take the first non-empty value of busi_mobileId, purchaserId and
		// mobileId; for example, a null busi_mobileId and an empty purchaserId lead to mobileId.
		mobileId = mobileId.equals("") ? getString((String) dc.get("purchaserId")) : mobileId;
		mobileId = mobileId.equals("") ? getString((String) dc.get("mobileId")) : mobileId;
		sb.append(mobileId);
		sb.append(separator);
		
		//userno
		String userNo = getString((String) dc.get("busi_userNo"));
		// The order is busi_userNo, then payerId, then busi_userId.
		userNo = userNo.equals("") ? getString((String) dc.get("payerId")) : userNo;
		userNo = userNo.equals("") ? getString((String) dc.get("busi_userId")) : userNo;
		sb.append(userNo);
		sb.append(separator);
		
		//merId
		String merId = getString((String) dc.get("busi_merId"));
		merId = merId.equals("") ? getString((String) dc.get("merId")) : merId;
		sb.append(merId);
		sb.append(separator);
		
		//subMerId
		String subMerId = getString((String) dc.get("busi_subMerId"));
		subMerId = subMerId.equals("") ? getString((String) dc.get("subMerId")) : subMerId;
		sb.append(subMerId);
		sb.append(separator);		
		
		//provCode
		String provCode = getString((String) dc.get("busi_provCode"));
		// The fallback key is seg_provCode, not a plain provCode.
		provCode = provCode.equals("") ? getString((String) dc.get("seg_provCode")) : provCode;
		sb.append(provCode);
		sb.append(separator);
		
		//amount
		String origAmt = getString((String) dc.get("busi_origAmt"));
		// The amount tries four keys in order: busi_origAmt, orderAmount, amt, amount.
		origAmt = origAmt.equals("") ? getString((String) dc.get("orderAmount")) : origAmt;
		origAmt = origAmt.equals("") ? getString((String) dc.get("amt")) : origAmt;
		origAmt = origAmt.equals("") ? getString((String) dc.get("amount")) : origAmt;
		sb.append(origAmt);
		sb.append(separator);


		// The processing time ends the line with no trailing comma, giving fourteen values and
		// thirteen commas.
		sb.append(dc.getProcessTime());
		
		return sb.toString();
	}

	/**
	 * 处理空字符串。
	 * 
	 * @param str
	 * @return
	 */
	private static String getString(String str) {
		// Only null is replaced, so surrounding spaces count as content in the callers' empty
		// checks.
		if (str == null) {
			return "";
		}
		return str;
	}
	

}
