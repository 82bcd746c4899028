/*
 * Builds one comma-separated monitoring line from a request's DataContext. It takes sixteen values
 * in fixed order from the input map, the output map or the context itself, then appends the
 * processing time. A missing value becomes an empty string and a present one is trimmed, so every
 * line keeps the same number of fields.
 */
package com.dallanex.platform2.detector;

import com.dallanex.platform2.controller.DataContext;

import java.text.SimpleDateFormat;

/**
 * 默认的监控信息规则。
 * 
 */
public class DefaultRule implements MonitorsRule {

	private static final String separator = ",";
	
	private static final String df8 = "yyyyMMdd";
	
	private static final String df6 = "HHmmss";
	

	public String resolve(DataContext dc) {
		StringBuffer sb = new StringBuffer();

		// Each value is cast to String, so a non-String entry under one of these keys throws
		// ClassCastException.
		sb.append(getString((String) dc.getIn().get("rpid")));
		sb.append(separator);
		
		// The begin date is written twice, first as a date and then as a time; for example, a
		// begin time of 14:05:09 gives 140509 in the second field. A new SimpleDateFormat is
		// created for each use.
		sb.append(new SimpleDateFormat(df8).format(dc.getBeginDate()));
		sb.append(separator);
		
		sb.append(new SimpleDateFormat(df6).format(dc.getBeginDate()));
		sb.append(separator);
		
		sb.append(getString((String) dc.get("accessType")));
		sb.append(separator);
		
		sb.append(getString((String) dc.getIn().get("funCode")));
		sb.append(separator);
		
		sb.append(getString((String) dc.getOut().get("retCode")));
		sb.append(separator);

		sb.append(getString((String) dc.get("bankId")));
		sb.append(separator);
		
		sb.append(getString((String) dc.getIn().get("calling")));
		sb.append(separator);
		
		sb.append(getString((String) dc.getIn().get("epid")));
		sb.append(separator);
		
		sb.append(getString((String) dc.get("merId")));
		sb.append(separator);		
		
		sb.append(getString((String) dc.get("seg_provCode")));
		sb.append(separator);		
		
		sb.append(getString((String) dc.get("areaCode")));
		sb.append(separator);
		
		sb.append(getString((String) dc.get("cardType")));
		sb.append(separator);

		sb.append(getString((String) dc.getIn().get("amt")));
		sb.append(separator);

		sb.append(getString((String) dc.get("orderId")));
		sb.append(separator);
		
		sb.append(getString((String) dc.getIn().get("goodsId")));
		sb.append(separator);		
		
		// The processing time is appended as is with no trailing separator, so a line holds
		// seventeen values and sixteen commas.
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
		// Null becomes an empty string, so a missing key still leaves its empty slot between
		// commas.
		if (str == null) {
			return "";
		}
		return str.trim();
	}
}
