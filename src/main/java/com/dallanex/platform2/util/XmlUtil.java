/*
 * Converts objects and maps to and from XML by two routes: a shared XStream built on a DOM driver
 * handles arbitrary objects, and SAXmlDecoder with XmlTopNode handles maps under the top tag taken
 * from XmlTopTag.XMOP. Byte-array and no-charset overloads delegate to the stream or charset
 * forms, and a null or empty charset falls back to the JVM's file.encoding property. The XStream
 * encode and decode paths log any failure and then rethrow it.
 */
package com.dallanex.platform2.util;

import com.bs2.core.Util;
import com.bs3.utils.MyLog;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.dallanex.util.SAXmlDecoder;
import com.dallanex.util.XmlTopNode;
import com.dallanex.v2.mesg.XmlTopTag;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.Map;

public class XmlUtil {
	private static final MyLog _log = MyLog.getLog(XmlUtil.class);
	/**
	 * One static instance serves every XStream call in this class, so any alias or converter
	 * registered on it would affect all of them.
	 */
	private static final XStream xstream = new XStream(new DomDriver());
	
	/** XStream解码 */
	public static Object decodeByXStream(byte[] bxml, String charset) throws Exception {
		return decodeByXStream(new ByteArrayInputStream(bxml), charset);
	}
	
	/** XStream解码，缺省字符集 */
	public static Object decodeByXStream(byte[] bxml) throws Exception {
		return decodeByXStream(bxml, null);
	}
	
	/** XStream解码 */
	public static Object decodeByXStream(InputStream is, String charset) throws Exception {
		// A null or "" charset means the platform default, so a JVM started with
		// -Dfile.encoding=UTF-8 reads the bytes as UTF-8.
		if (charset == null || charset.equals("")) {
			charset = System.getProperty("file.encoding");
		}
		// available() counts only the bytes readable without blocking; for a ByteArrayInputStream
		// that is the whole remaining array, but other streams may report less.
		_log.debug("XStream Decode(%s)...%dB", charset, is.available());
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(is, charset);
			// The reader applies the charset here, so XStream receives characters rather than raw
			// bytes.
			return xstream.fromXML(reader);
		}
		catch (IOException ioe) {
			_log.error(ioe, ioe.getMessage());
			throw ioe;
		}
		finally {
			Util.close(reader);
		}
	}
	
	/** XStream解码，缺省字符集 */
	public static Object decodeByXStream(InputStream is) throws Exception {
		return decodeByXStream(is, null);
	}
	
	/** XStream编码 */
	public static byte[] encodeByXStream(Object obj, String charset) throws Exception {
		if (charset == null || charset.equals("")) {
			charset = System.getProperty("file.encoding");
		}
		_log.debug("XStream Encode(%s)...%s", charset, obj.getClass().getSimpleName());
		OutputStreamWriter writer = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			writer = new OutputStreamWriter(baos, charset);
			XmlUtil.xstream.toXML(obj, writer);
			return baos.toByteArray();
		}
		catch (Exception e) {
			_log.error(e, e.getMessage());
			throw e;
		}
		finally {
			Util.close(writer);
		}
	}
	
	/** XStream编码，缺省字符集 */
	public static byte[] encodeByXStream(Object obj) throws Exception {
		return encodeByXStream(obj, null);
	}
	
	/** XStream编码成String */
	public static String encodeByXStreamString(Object obj) throws Exception {
		_log.debug("XStreamString Encode...%s", obj.getClass().getSimpleName());
		StringWriter writer = null;
		try {
			writer = new StringWriter();
			// The result is a String, so no charset is involved on this path, unlike
			// encodeByXStream.
			xstream.toXML(obj, writer);
			return writer.toString();
		}
		catch (Exception e) {
			_log.error(e, e.getMessage());
			throw e;
		}
		finally {
			Util.close(writer);
		}
	}
	
	/** SAX解码 */
	public static Map<String, Object> decodeBySax(byte[] bxml) throws Exception {
		_log.debug("Sax Decode...%dB", bxml.length);
		// No charset is passed here; decoding of the raw bytes is left entirely to SAXmlDecoder.
		XmlTopNode topNode = new SAXmlDecoder().decode(bxml);
		return topNode.getMap_3d();
	}
	
	/** SAX编码 */
	public static byte[] encodeBySax(Map<String, Object> params, String charset) throws Exception {
		if (charset == null || charset.equals("")) {
			charset = System.getProperty("file.encoding");
		}
		// The same resolved charset is used both to build the node and to turn its text into
		// bytes, so the returned bytes match the encoding the node was built with.
		return encodeBySaxString(params, charset).getBytes(charset);
	}
	
	/** SAX编码，缺省字符集 */
	public static byte[] encodeBySax(Map<String, Object> params) throws Exception {
		return encodeBySax(params, null);
	}
	
	/** SAX编码成String */
	public static String encodeBySaxString(Map<String, Object> params, String charset) throws Exception {
		if (charset == null || charset.equals("")) {
			charset = System.getProperty("file.encoding");
		}		
		// The node is given the charset first, then filled from params, and then serialized
		// through toString().
		XmlTopNode topReq = new XmlTopNode(XmlTopTag.XMOP.getString(), charset);
		topReq.putMap_3d(params);		
		String result = topReq.toString();
		_log.debug("Sax Encode(%s)...Ok", charset);
		return result;
	}
	
	public static String encodeBySaxString(Map<String, Object> params) throws Exception {
		return encodeBySaxString(params, null);
	}
}
