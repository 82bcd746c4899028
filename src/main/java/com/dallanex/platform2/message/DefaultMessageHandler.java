/*
 * Resolves message text from a flat map of dotted keys by trying wider and wider scopes, then
 * fills named placeholders from a parameter map. The lookup order is function+area,
 * function+province, function+national, province, national, province default and national default;
 * after that it falls back to a fixed busy text. A blank entry counts as missing. Placeholders sit
 * between pairs of '^', and substitution runs only when the message holds an even, nonzero number
 * of them.
 */
package com.dallanex.platform2.message;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

public class DefaultMessageHandler implements MessageHandler {

	static final char param_indent = '^';
	static final String pointIndent = ".";
	static final String countrywideCode = "000";

	Map messages = new HashMap();
	Log log;

	/**
	 * Each step joins its parts with dots: for funCode F1, areaCode A2 and errorCode E9 the first
	 * key is F1.A2.E9. The national steps put 000 where the region code would go.
	 */
	public String getMessage(String funCode, String provCode, String areaCode, String errorCode) {
		StringBuffer key = new StringBuffer();
		// 1.功能码+地区码+错误码
		key.append(funCode).append(pointIndent);
		key.append(areaCode).append(pointIndent);
		key.append(errorCode);
		String message = (String) messages.get(key.toString());
		if (message != null && !"".equals(message.trim())) {
			return message;
		}

		// 2.功能码+省份码+错误码
		key = new StringBuffer();
		key.append(funCode).append(pointIndent);
		key.append(provCode).append(pointIndent);
		key.append(errorCode);
		message = (String) messages.get(key.toString());
		if (message != null && !"".equals(message.trim())) {
			return message;
		}

		// 3.功能码+全国码+错误码
		key = new StringBuffer();
		key.append(funCode).append(pointIndent).append(countrywideCode).append(pointIndent);
		key.append(errorCode);
		message = (String) messages.get(key.toString());
		if (message != null && !"".equals(message.trim())) {
			return message;
		}

		// 4.省份码+错误码
		key = new StringBuffer();
		key.append(provCode).append(pointIndent).append(errorCode);
		message = (String) messages.get(key.toString());
		if (message != null && !"".equals(message.trim())) {
			return message;
		}

		// 5.全国码+错误码
		key = new StringBuffer();
		key.append(countrywideCode).append(pointIndent).append(errorCode);
		message = (String) messages.get(key.toString());
		if (message != null && !"".equals(message.trim())) {
			return message;
		}

		// 6.省份码+default
		key = new StringBuffer();
		key.append(provCode).append(pointIndent).append("DEFAULT");
		message = (String) messages.get(key.toString());
		if (message != null && !"".equals(message.trim())) {
			return message;
		}

		// 7.全国码+default
		key = new StringBuffer();
		key.append(countrywideCode).append(pointIndent).append("DEFAULT");

		// log has no default value, so setLog must have been called before a lookup reaches this
		// step.
		log.debug("7.全国码+default:" + key);

		message = (String) messages.get(key.toString());
		if (message != null && !"".equals(message.trim())) {
			return message;
		}

		// 8.系统忙，请稍后再试
		return "系统忙！请稍后再试！";
	}

	/**
	 * The raw Map parameter still implements the interface's generic signature, because both erase
	 * to Map.
	 */
	public String getMessage(String funCode, String provCode, String areaCode, String errorCode, Map params) {
		String message = this.getMessage(funCode, provCode, areaCode, errorCode);
		return this.replaceParam(message, params);
	}

	/**
	 * Text before an odd-numbered marker is copied as is, and text between an odd marker and the
	 * next even one is a key into params. For example, "Hi ^name^!" with name=Bob copies "Hi ",
	 * appends Bob at the second marker, and appends "!" at the last character, giving "Hi Bob!". A
	 * key missing from params appends the text null.
	 */
	protected String replaceParam(String message, Map params) {
		if (!this.hasParam(message)) {
			return message;
		}
		StringBuffer finalMessage = new StringBuffer();

		char[] chars = message.toCharArray();
		int beforeIndentIdx = -1;
		int currIndentNum = 0;
		for (int i = 0; i < chars.length; i++) {
			char currChar = chars[i];
			if (currChar == param_indent) {
				currIndentNum++;
				if (isEvenNumber(currIndentNum)) {
					String key = message.substring(beforeIndentIdx + 1, i);
					finalMessage.append(params.get(key));
				} else {
					String mes = message.substring(beforeIndentIdx + 1, i);
					finalMessage.append(mes);
				}
				beforeIndentIdx = i;
			}
			// 最后一个字符的处理
			if (i == chars.length - 1) {
				String mes = message.substring(beforeIndentIdx + 1);
				finalMessage.append(mes);
			}
		}
		return finalMessage.toString();
	}

	/**
	 * Counts every '^'. A count of zero or an odd count means the message is returned untouched.
	 */
	protected boolean hasParam(String message) {
		char[] chars = message.toCharArray();
		int indentNum = 0;
		for (int i = 0; i < chars.length; i++) {
			char currChar = chars[i];
			if (currChar == param_indent) {
				indentNum++;
			}
		}
		if (!isEvenNumber(indentNum)) {
			return false;
		}
		return true;
	}

	/**
	 * Zero and negatives count as not even, which is what lets a message without markers skip
	 * substitution.
	 */
	protected boolean isEvenNumber(int num) {
		if (num <= 0) {
			return false;
		}
		if (num % 2 == 0) {
			return true;
		}
		return false;
	}

	public Map getMessages() {
		return messages;
	}

	public void setMessages(Map messages) {
		this.messages = messages;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}
}
