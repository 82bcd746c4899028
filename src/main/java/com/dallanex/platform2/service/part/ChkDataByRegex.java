/*
 * Checks request values in dc against rules kept in global parameters: "Service.<funCode>" lists
 * comma-separated keys, a key wrapped in [] is optional, and "Regex.<key>" gives a pattern the
 * whole value must match. With "phone,[email]", a blank phone fails and a blank email is skipped.
 * A failed check stores retMsg in dc and throws a business exception. beforeCheck always runs;
 * afterCheck runs only when funCode and its key list are set and every check passes.
 */
package com.dallanex.platform2.service.part;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.Chain;

public class ChkDataByRegex extends AbstractServicePart {

	@Override
	public final void doService(DataContext dc, Chain chain) throws Exception {
		beforeCheck(dc);
		String funcode = (String) dc.get("funCode");
		if (isEmpty(funcode)) {
			return;
		}
		String keys = getGlobalParam("Service." + funcode, null);
		if (isEmpty(keys)) {
			log.info(String.format("Service %s found no check info", funcode));
			return;
		}
		// Keys are not trimmed, so "a, [b]" yields " [b]", which is neither optional nor the name
		// b.
		String[] chkKeys = keys.split(",");
		for (String key : chkKeys) {
			doCheck(key, dc);
		}
		afterCheck(dc);
	}
	
	protected final void doCheck(String key, DataContext dc) throws Exception {
		if (isEmpty(key)) {
			return;
		}
		if (isOptional(key)) {
			check(removBrackets(key), dc, false);
		} else {
			check(key, dc, true);
		}
	}

	private String removBrackets(String key) {
		return key.substring(1, key.length() - 1);
	}

	/**
	 * 以[]括起的key为可选参数
	 */
	private boolean isOptional(String key) {
		return key.startsWith("[") && key.endsWith("]");
	}

	/**
	 * A non-empty value with no Regex entry passes unchecked.
	 */
	protected void check(final String key, final DataContext dc, final boolean must) throws Exception {
		String value = (String) dc.get(key);
		if (isEmpty(value)) {
			if (must) {
				throwException(dc, key, String.format("Request Parameter %s is Empty", key));
			}
			return;
		}
		String regex = getGlobalParam("Regex." + key, null);
		if (isEmpty(regex)) {
			return;
		}
		if (!value.matches(regex)) {
			throwException(dc, key, String.format("Request Parameter %s[%s] cannot match the regex[%s]", key, value, regex));
		}
	}

	/**
	 * Tries RetCode.<key>, then RetCode.Default, then CODE_EXCEPTION, and throws on every path.
	 */
	private void throwException(DataContext dc, String key, String retMsg) throws Exception {
		dc.put("retMsg", retMsg);
		log.warn(retMsg);
		String retCodeForKey = getGlobalParam("RetCode." + key, null);
		if (!isEmpty(retCodeForKey)) {
			throw ec.createBusinessException(retCodeForKey);
		}
		String retCodeForDefault = getGlobalParam("RetCode.Default", null);
		if (!isEmpty(retCodeForDefault)) {
			throw ec.createBusinessException(retCodeForDefault);
		}
		throw ec.createBusinessException(DataContext.CODE_EXCEPTION);
	}

	/**
	 * Blank entries count as missing, so def is returned for them.
	 */
	private String getGlobalParam(String key, String def) {
		String result = (String) getGlobalParam().get(key);
		return isEmpty(result) ? def : result;
	}

	protected void beforeCheck(DataContext dc) throws Exception {
	}

	protected void afterCheck(DataContext dc) throws Exception {
	}
}
