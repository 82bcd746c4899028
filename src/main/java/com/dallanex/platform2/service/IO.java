/*
 * Message map that holds the fields of a request or response and encodes them to bytes for
 * sending. It can be filled from a UmopMessage, whose list-valued detail entries are flattened
 * into indexed keys. The content type set through setContentType chooses both the encoding in
 * getBody (form, XStream XML or SAX XML) and the charset; text/xml with GBK is the default when it
 * is unset. Extra fields carry the request flag, custom data, the HTTP client name and any
 * throwable raised while processing.
 */
package com.dallanex.platform2.service;

import com.thoughtworks.xstream.XStream;
import com.dallanex.platform2.controller.LogManager;
import com.dallanex.platform2.util.XmlUtil;
import com.dallanex.v2.mesg.Xml16Tag;
import com.dallanex.v2.mpsp2.Request;
import com.dallanex.v2.mpsp2.UmopMessage;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * 描述接收或者发送的内容。</p>
 * 体现一个定制的报文结构都可以用该进行描述。自带属性和值操作，层次操作。<br>
 * <br>
 * 该类主要描述了基于xml的报文表示，
 * 也可以根据所继承或者子类来描述自己的报文格式。<br>
 * <br>
 */
public class IO extends HashMap<String, Serializable> {
	private static final long serialVersionUID = 3175378805167320018L;

	private static Log log = LogManager.getInstance().getLog_service();

	private boolean isReq;
	
	private String custData;
	/**
	 * 处理过程中出现异常时，这里会附加上该throwable。
	 */
	private Throwable throwable;

	protected UmopMessage message;

	/**
	 * Charset used when the content type is unset or its second segment names no charset.
	 */
	public final static String DEFAULT_ENCODING = "GBK";
	/** 
	 * http中为map<String,Object>标准begin
	 */
	public final static String HTTP_CONTENT_FORM_GBK = "application/x-www-form-urlencoded;charset=GBK";
	public final static String HTTP_CONTENT_FORM_UTF8 = "application/x-www-form-urlencoded;charset=UTF-8";
	public final static String HTTP_CONTENT_TEXT_XML_GBK = "text/xml;charset=GBK";
	public final static String HTTP_CONTENT_TEXT_XML_UTF8 = "text/xml;charset=UTF-8";
	/**
	 * A third segment of xstream selects XStream encoding; getContentType strips that segment from
	 * the type it returns.
	 */
	public final static String HTTP_CONTENT_XSTREAM_XML_GBK = "text/xml;charset=GBK;xstream";
	public final static String HTTP_CONTENT_XSTREAM_XML_UTF8 = "text/xml;charset=UTF-8;xstream";
	/** 为map<String,Object>标准end */
	
	private String ctype;

	public IO() {
	}


	/**
	 * @param message
	 * 会将message化为一个map重新赋值
	 */
	public IO(UmopMessage message) {
		// The detail lists are flattened in place, and then the whole map, original list entries
		// included, is copied into this IO.
		this.message = message;
		Map map = apadte(message.getMap_3d());
		this.putAll(map);
	}
	

	public boolean isReq() {
		return isReq;
	}

	public void setReq(boolean isReq) {
		this.isReq = isReq;
	}
	public String getCustData() {
		return custData;
	}


	public void setCustData(String custData) {
		this.custData = custData;
	}
	public UmopMessage getMessage() {
		return message;
	}

	public void setMessage(UmopMessage message) {
		this.message = message;
	}


	public Throwable getThrowable() {
		return throwable;
	}

	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}


	/**
	 * 将一些合并数据解压。
	 * 
	 * @param map3d
	 * @return
	 */
	private Map apadte(Map map3d) {
		adapteDecode(map3d, Xml16Tag.MSGDETAIL.getString());
		adapteDecode(map3d, Xml16Tag.TRANSDETAIL.getString());
		return map3d;
	}

	/**
	 * 将一些合并的msgdetail,transdetail解压。
	 * 
	 * @param map
	 * @param keyContant
	 */
	private void adapteDecode(Map<String, Object> map, String keyContant) {
		// Each map in the list is copied to the top level as key#index; for example, two detail
		// maps that each hold amt give amt#0 and amt#1. Values are cast to String, and the list
		// stays under its original key.
		if (map.containsKey(keyContant)) {
			// 多次记录的合并内容
			List<Map> msgDetails = (List<Map>) map.get(keyContant);
			for (int i = 0; msgDetails != null && i < msgDetails.size(); i++) {
				Map msgDetail = msgDetails.get(i);
				Set<String> keys = msgDetail.keySet();
				Iterator<String> keysIter = keys.iterator();
				while (keysIter.hasNext()) {
					String key = keysIter.next();
					String outterKey = key + "#" + i;
					String outterValue = (String) msgDetail.get(key);
					map.put(outterKey, outterValue);
				}
			}
		}

	}

	/**
	 * 获取contentType信息。<br>
	 * 属性中这个值是由系统设置。<br>
	 * <br>
	 * @return
	 */
	public final String getContentType() {
		return (ctype == null) ? getContentType(HTTP_CONTENT_TEXT_XML_GBK)
				: getContentType(ctype);
	}

	/**
	 * Types with fewer than three segments come back unchanged; longer ones keep only the first
	 * two, so text/xml;charset=UTF-8;xstream becomes text/xml;charset=UTF-8.
	 */
	public String getContentType(String rawType) {
		if (rawType == null) {
			return null;
		}
		String[] items = rawType.split(";", -1);
		if (items.length < 3) {
			return rawType;
		}
		return items[0] + ";" + items[1];
	}

	/**
	 * Only the second segment is read. text/xml;charset=UTF-8 gives UTF-8, and a type with one
	 * segment or without charset= in its second segment falls back to GBK.
	 */
	public String getCharset() {
		if (ctype == null) {
			return DEFAULT_ENCODING;
		}

		String[] items = ctype.split(";", -1);
		if (items.length < 2) {
			return DEFAULT_ENCODING;
		}

		int pos = items[1].indexOf("charset=");
		if (pos == -1) {
			return DEFAULT_ENCODING;
		}

		return items[1].substring(pos + "charset=".length());
	}

	/**
	 * 将内容已二进制方式返回。
	 * 
	 * @return
	 * @throws Exception
	 */
	public byte[] getBody() throws Exception {
		return this.getBody(false);
	}

	/**
	 * 按contentType把内容编码为二进制。
	 * 
	 * @param withUmopHead
	 * @return
	 * @throws Exception
	 */
	public byte[] getBody(boolean withUmopHead) throws Exception {
	
		// Form is tested first, by a case-sensitive search for form or FORM in the stripped type.
		// XStream comes next and needs the third segment; anything else is XML encoded by XmlUtil
		// in getCharset().
		if (isFormContent()) {
			return encode_form();
		} else if (isXStreamContent()) {
			return encode_xstream();
		} else {
			return encode_xml();
		}
		
	}
	//组装comclient格式的请求报文
	private byte[] encode_comclient_req() throws IOException{
	    Request req = new Request();
	    req.putMap_3d(this);
	    log.info("encode_comclient_req");
	    return req.getBytes();
	}
	private byte[] encode_xml() throws Exception {
		return XmlUtil.encodeBySax((Map) this, getCharset());
	}

	/**
	 * One XStream instance shared by every IO.
	 */
	private static XStream xstream = new XStream();

	/**
	 * 就是一个map直接转化为xml再以getCharset()的编码返回。
	 * 
	 * @return
	 */
	protected byte[] encode_xstream() throws IOException {
		// Only the map entries are copied into a plain HashMap before conversion; the XML text is
		// then encoded in getCharset().
		Map data = new HashMap();
		data.putAll(this);
		log.debug("encode_xstream");
		return xstream.toXML(data).getBytes(getCharset());
	}

	protected byte[] encode_form() throws IOException {

		StringBuilder formBody = new StringBuilder();

		for (Iterator it = this.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it.next();
			// Flattened #i detail keys and keys containing $ are left out of form bodies; values
			// are URL-encoded in getCharset().
			if (!entry.getKey().contains("#") && !entry.getKey().contains("$")) {
				formBody.append(entry.getKey()).append("=").append(
						URLEncoder.encode(String.valueOf(entry.getValue()), getCharset())).append("&"); 
			}
		}

		// Each kept pair ends with &, and the last one is removed. So {a=1,b=2} gives a=1&b=2 in
		// map iteration order, and an empty map gives an empty body.
		if (formBody.toString().endsWith("&")) {
			formBody.deleteCharAt(formBody.toString().length() - 1);
		}
		
		log.debug("encode_form = " + formBody.toString());
		return formBody.toString().getBytes(getCharset());

	}

	private boolean isFormContent() {
		return getContentType().contains("form") || getContentType().contains("FORM");
	}

	/**
	 * Needs at least three segments, with the third equal to xstream ignoring case, as in
	 * text/xml;charset=GBK;xstream.
	 */
	private boolean isXStreamContent() {
		if (ctype == null) {
			return false;
		}
		String[] items = ctype.split(";", -1);
		return (items.length > 2) && (items[2].equalsIgnoreCase("xstream"));
	}

	
	
	/**
	 * HTTP客户端名称，未设置时为Mina2cHttp。
	 */
	private String httpClientName;

	public final String getHttpClientName() {
		return (httpClientName == null) ? "Mina2cHttp" : httpClientName;
	}

	public final void setHttpClientName(String httpClientName) {
		this.httpClientName = httpClientName;
	}

	public final void setContentType(String ctype) {
		this.ctype = ctype;
	}

	
}
