/*
 * Wraps Commons HttpClient calls for GET and POST. A parameter map is encoded as a form query
 * string or as XML, and the response bytes are decoded into a map or object. Each public helper
 * builds a RequestEntity and passes it to httpRequest0. That method builds a GetMethod or
 * PostMethod with a read timeout, a no-retry handler and a charset, and executeMethod runs it on a
 * new HttpClient, returning the body only for status 200. The response bytes go into a
 * ResponseEntity, whose content code picks SAX, XStream or form decoding. Overloads fill in a
 * 5-second connect timeout, a 60-second read timeout and a null charset, which falls back to the
 * file.encoding system property.
 */
package com.dallanex.platform2.util;

import com.bs3.utils.MyLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * <p>
 * 说明：封装HTTP调用 <br>
 * 提供方法：httpRequest() 参数可配置 <br>
 * 及参数缺省配置方法：httpGetBinary()、httpGet()、httpPost*() <br>
 * </p>
 */
public class HttpUtil
{
	private static final MyLog _log = MyLog.getLog(HttpUtil.class);

	/**
	 * Seconds; createHttpClient multiplies by 1000, so 5 becomes a 5000 ms connect timeout.
	 */
	private static final int DEFAULT_CONN_TO_SEC = 5;
	/**
	 * Seconds; createHttpMethod turns 60 into a 60000 ms socket read timeout.
	 */
	private static final int DEFAULT_READ_TO_SEC = 60;

	// 测试入口
	public static void main(String[] args) throws Exception
	{
        // Errors are printed rather than thrown, so this test entry ends normally when the request
        // fails.
        try
        {
            httpGetXml("http://service.example:9999/");
        }
        catch (Exception e)
        {
            System.out.println("E:" + e);
        }
		
	}

	/**
	 * Posts one form field whose value is an XML document and prints the decoded XML reply.
	 */
	static void testForm2Xml2() throws IOException
	{
		String uri = "http://service.example:17002/hwportal/HomeReceiver";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("$xmldata", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ProvBOSS><BIPCode>BIP2B012</BIPCode><BIPVer>0100</BIPVer><ActivityCode>T2000012</ActivityCode><ActionCode>0</ActionCode><ProcID>P2012022213465800183821</ProcID><TransIDO>CN_IDB107910000183819</TransIDO><ProcessTime>20120222134658</ProcessTime><TestFlag>1</TestFlag><MsgSender>2361</MsgSender><MsgReceiver>2301</MsgReceiver><SvcConVer>0100</SvcConVer><SvcCont><![CDATA[<?xml version=\"1.0\" encoding=\"UTF-8\"?><BizRegReq><PkgSeq>PKGP2012022213465800183821</PkgSeq><UReg><Msisdn>13900000000</Msisdn><OprSeq>20120222134658821</OprSeq><OprCode>01</OprCode><OperID>0100</OperID></UReg></BizRegReq>]]></SvcCont></ProvBOSS>");

		Map<String, Object> result = httpPostForm2Xml(uri, params);
		System.out.println(result);
	}

	/**
	 * Form post with a non-ASCII value, which encode2Form URL-encodes in the default charset
	 * because no charset is passed.
	 */
	static void testForm2Xml() throws IOException
	{
		String uri = "http://service.example:9978/pay/wy/test";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("rpid", "123");
		params.put("reqDate", "20120208");
		params.put("reqTime", "121212");
		params.put("chinese", "中国");

		Map<String, Object> result = httpPostForm2Xml(uri, params);
		System.out.println(result);
	}

	/**
	 * GET decoded by XStream in UTF-8; prints only the class of the decoded object.
	 */
	static void testForm2XStreamObj() throws IOException
	{
		String uri = "http://service.example:9918/restUserManager/rest2/GetSysPara/123/PAY/ISTEST/GetSysPara.xml";
		Object result = httpGetXStreamObj(uri, "UTF-8");
		System.out.println(result.getClass());
	}

	// ====================================================

	static abstract class HttpEntity
	{
		/**
		 * EncodeType=Form
		 */
		final static public int CONTENT_FORM = 1;
		/**
		 * EncodeType=XStream
		 */
		final static public int CONTENT_XSTREAM = 2;
		/**
		 * EncodeType=XML
		 */
		final static public int CONTENT_XML = 4;
		private String charset;
		/**
		 * Stays 0 when a constructor without ctype is used; 0 matches no CONTENT_ code, so encode
		 * and decode throw IllegalArgumentException with "ctype=0" if they reach their dispatch.
		 */
		private int ctype;

		HttpEntity()
		{
		}

		public HttpEntity(String charset, int ctype)
		{
			this.charset = charset;
			this.ctype = ctype;
		}

		public HttpEntity(String charset)
		{
			this.charset = charset;
		}

		public final int getContentType()
		{
			return ctype;
		}

		public final String getCharset()
		{
			// A null or empty charset falls back to the file.encoding system property, so the same
			// call can encode differently on machines with different defaults.
			if (null == charset || "".equals(charset))
			{
				return System.getProperty("file.encoding");
			}
			else
			{
				return charset;
			}
		}
	}

	static class RequestEntity extends HttpEntity
	{
		/**
		 * Any other value, such as the 0 left by RequestEntity(String uri), makes createHttpMethod
		 * throw IllegalArgumentException.
		 */
		public final static int METHOD_GET = 1;
		public final static int METHOD_POST = 2;
		/**
		 * Encoded into the request body only when body is null.
		 */
		private Map<String, Object> params;
		private String body;
		private String uri;
		private int method;

		public RequestEntity(String uri, int method, String charset, int ctype)
		{
			super(charset, ctype);
			this.uri = uri;
			this.method = method;
		}

		public RequestEntity(String uri, int method, String charset)
		{
			super(charset);
			this.uri = uri;
			this.method = method;
		}

		/**
		 * Leaves method and ctype at 0, so createHttpMethod rejects an entity built only this way.
		 */
		public RequestEntity(String uri)
		{
			this.uri = uri;
		}

		/**
		 * Has no uri or method; used only to reach encode2Form for the static helper.
		 */
		public RequestEntity(Map<String, Object> params, String charset)
		{
			super(charset);
			this.params = params;
		}

		public RequestEntity(String uri, int method, Map<String, Object> params, String charset, int ctype)
		{
			this(uri, method, charset, ctype);
			this.params = params;
		}

		/**
		 * Raw-body form: ctype stays 0, which does not matter because getBody returns body without
		 * dispatching on ctype.
		 */
		public RequestEntity(String uri, int method, String body, String charset)
		{
			this(uri, method, charset);
			this.body = body;
		}

		public int getMethod()
		{
			return method;
		}

		public String getUri()
		{
			return uri;
		}

		/**
		 * A non-null body is sent verbatim, even if empty; only a null body falls through to
		 * encoding params.
		 */
		public final String getBody() throws IllegalArgumentException
		{
			if (null == body)
			{
				return encode();
			}
			else
			{
				return body;
			}
		}

		private String encode() throws IllegalArgumentException
		{
			// Null or empty params give an empty body without looking at ctype, so a POST with no
			// parameters never reaches the ctype check.
			if (null == params || params.isEmpty())
			{
				return "";
			}
			else
			{
				if (CONTENT_FORM == getContentType())
				{
					return encode2Form();
				}
				else if (CONTENT_XML == getContentType())
				{
					return encodeBySax();
				}
				else if (CONTENT_XSTREAM == getContentType())
				{
					return encodeByXStream();
				}
				else
				{
					throw new IllegalArgumentException("ctype=" + getContentType());
				}
			}
		}

		private String encodeByXStream() throws IllegalArgumentException
		{
			try
			{
				// Any failure inside XmlUtil becomes IllegalArgumentException whose message
				// carries params.toString().
				return XmlUtil.encodeByXStreamString(params);
			}
			catch (Exception e)
			{
				throw new IllegalArgumentException("Encode Err:" + params.toString());
			}
		}

		private String encodeBySax() throws IllegalArgumentException
		{
			try
			{
				return XmlUtil.encodeBySaxString(params);
			}
			catch (Exception e)
			{
				throw new IllegalArgumentException("Encode Err:" + params.toString());
			}
		}

		private String encode2Form()
		{

			_log.debug("encode2Form(%s)", new Object[] { getCharset() });
			StringBuilder buf = new StringBuilder();
			String value;
			for (Map.Entry<String, Object> entry : params.entrySet())
			{
				// Keys are appended as given, not URL-encoded; only values pass through
				// URLEncoder.
				buf.append(entry.getKey()).append("=");
				value = "";
				try
				{
					// A null value becomes "". Example with UTF-8: {a=1, b=x y} gives
					// "a=1&b=x+y&", in the map's iteration order, and the last "&" is cut below.
					value = URLEncoder.encode(java.util.Objects.toString(entry.getValue(), ""), getCharset());
				}
				catch (UnsupportedEncodingException e)
				{
					// An unknown charset name surfaces as IllegalArgumentException, not
					// UnsupportedEncodingException.
					throw new IllegalArgumentException("Encode Err:" + params.toString());
				}
				buf.append(value).append("&");
			}

			// 去掉末尾的"&"
			if (buf.length() == 0)
			{
				return "";
			}
			// Drops the trailing "&" left by the loop; the length check covers an empty map, where
			// there is nothing to drop.
			return buf.substring(0, buf.length() - 1);
		}
	}

	static class ResponseEntity extends HttpEntity
	{

		private byte[] respBody;

		public ResponseEntity(byte[] respBody, String charset, int ctype)
		{
			super(charset, ctype);
			this.respBody = respBody;
		}

		/**
		 * Without an explicit code the body is decoded as XML through SAX.
		 */
		public ResponseEntity(byte[] respBody, String charset)
		{
			this(respBody, charset, CONTENT_XML);
		}

		/**
		 * Decodes on each call; the bytes are kept, not the result.
		 */
		public final Object getBody() throws Exception
		{
			return decode();
		}

		private Object decodeBySax() throws Exception
		{
			return XmlUtil.decodeBySax(respBody);
		}

		private Object decodeByXStream() throws Exception
		{
			return XmlUtil.decodeByXStream(respBody, getCharset());
		}

		private Map<String, Object> decodeByForm() throws Exception
		{
			// The bytes are read with getCharset, so a null charset means the file.encoding
			// default.
			String queryString = new String(respBody, getCharset());
			_log.debug("Form Decode(%s)...%s", new Object[] { getCharset(), queryString });
			// "&" separators become tabs and the string is cut on tabs into key=value pieces.
			String str = queryString.replaceAll("&", "\t");
			String[] ss = StringUtil.split(str, "\t");
			String[] s;
			Map<String, Object> body = new HashMap<String, Object>();
			for (String kv : ss)
			{
				s = StringUtil.split(kv, "=");
				// Pieces with a null split result or an empty key are dropped; with exactly two
				// parts the trimmed value is URL-decoded, so "b=x%20y" stores b as "x y".
				if (null == s || "".equals(s[0]))
				{
					// key为空的跳过
				}
				else if (s.length == 2)
					body.put(s[0].trim(), URLDecoder.decode(s[1].trim(), getCharset()));
				else
				// 有可能没有值(key=)，则设置为空
				{
					// Any other number of parts stores the trimmed key with an empty string.
					body.put(s[0].trim(), "");
				}
			}
			return body;
		}

		/**
		 * Dispatches on the content code: FORM returns a Map, while the SAX and XStream results
		 * come from XmlUtil.
		 */
		private Object decode() throws Exception
		{
			if (CONTENT_XML == getContentType())
			{
				return decodeBySax();
			}
			else if (CONTENT_XSTREAM == getContentType())
			{
				return decodeByXStream();
			}
			else if (CONTENT_FORM == getContentType())
			{
				return decodeByForm();
			}
			else
			{
				throw new IllegalArgumentException("ctype=" + getContentType());
			}
		}
	}

	// ================Binary====================================
	/**
	 * 返回二进制数组
	 * 
	 * @param uri
	 * @param method
	 * @param body
	 * @param charset
	 * @param connTOSec
	 *            连接超时：秒
	 * @param readTOSec
	 *            读取超时：秒
	 * @return 二进制数组
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static byte[] httpRequest(String uri, int method, String body, String charset, int connTOSec, int readTOSec) throws IOException, IllegalArgumentException
	{
		// The body string is sent as given; no content code is set, so no encoding happens and
		// params are never used.
		RequestEntity requestEntity = new RequestEntity(uri, method, body, charset);
		return httpRequest0(requestEntity, connTOSec, readTOSec);

	}

	private static byte[] httpRequest0(RequestEntity entity, int connTOSec, int readTOSec) throws IOException, IllegalArgumentException
	{

		long timeStart = System.currentTimeMillis();
		// A null or empty uri is rejected before any HttpMethod is built; other fields such as
		// charset may be null and fall back to defaults.
		if ((null == entity.getUri()) || entity.getUri().equals(""))
			throw new IllegalArgumentException("empty uri!");
		// 任意的输入属性都有可能为空，当无效的；如charset

		HttpMethod method = createHttpMethod(entity, readTOSec);
		byte[] responseBody = executeMethod(method, connTOSec);

		// Elapsed time covers building the method, the request and reading the whole body.
		_log.debug("HTTP invoke: %d ms", new Object[] { System.currentTimeMillis() - timeStart });
		return responseBody;
	}

	/**
	 * 以GET方式请求返回二进制数据
	 * 
	 * @param uri
	 * @param charset
	 * @param connTOSec
	 *            连接超时：秒
	 * @param readTOSec
	 *            读取超时：秒
	 * @return 二进制数组
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static byte[] httpGetBinary(String uri, String charset, int connTOSec, int readTOSec) throws IOException, IllegalArgumentException
	{
		// GET builds no body, so any query parameters must already be in the uri.
		RequestEntity requestEntity = new RequestEntity(uri, RequestEntity.METHOD_GET, charset);
		return httpRequestBinary(requestEntity, connTOSec, readTOSec);
	}

	/**
	 * 以GET方式请求，返回decode后的Object
	 * 
	 * @param uri
	 * @param charset
	 * @param respCtype
	 *            CONTENT_XML、CONTENT_FORM...
	 * @param connTOSec
	 *            连接超时：秒
	 * @param readTOSec
	 *            读取超时：秒
	 * @return
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static Object httpGet(String uri, String charset, int respCtype, int connTOSec, int readTOSec) throws IOException, IllegalArgumentException
	{
		RequestEntity requestEntity = new RequestEntity(uri, RequestEntity.METHOD_GET, charset);
		// Non-200 statuses and transport failures arrive here as IOException from executeMethod.
		byte[] result = httpRequestBinary(requestEntity, connTOSec, readTOSec);
		try
		{
			// Decode errors are logged and rethrown as IOException carrying only the message, so
			// callers get one exception type for both network and parsing failures.
			ResponseEntity responseEntity = new ResponseEntity(result, charset, respCtype);
			return responseEntity.decode();
		}

		catch (Exception e)
		{
			_log.error(e, e.getMessage());
			throw new IOException(e.getMessage());
		}
	}

	private static byte[] httpRequestBinary(RequestEntity entity, int connTOSec, int readTOSec) throws IOException, IllegalArgumentException
	{
		return httpRequest0(entity, connTOSec, readTOSec);
	}

	// ====================================================
	/**
	 * 以GET方式请求
	 * 
	 * @param uri
	 * @param charset
	 * @param connTOSec
	 *            连接超时：秒
	 * @param readTOSec
	 *            读取超时：秒
	 * @return 解析后的FULL Map
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static Map<String, Object> httpGetXml(String uri, String charset, int connTOSec, int readTOSec) throws IOException, IllegalArgumentException
	{
		// The cast to Map is checked at run time: a SAX result that is not a Map throws
		// ClassCastException here.
		return (Map<String, Object>) httpGet(uri, charset, HttpEntity.CONTENT_XML, connTOSec, readTOSec);
	}

	public static Map<String, Object> httpGetXml(String uri, String charset, int readTOSec) throws IOException, IllegalArgumentException
	{
		// The connect timeout defaults to 5 s, and the caller picks the read timeout.
		return httpGetXml(uri, charset, DEFAULT_CONN_TO_SEC, readTOSec);
	}

	public static Map<String, Object> httpGetXml(String uri, String charset) throws IOException, IllegalArgumentException
	{
		return httpGetXml(uri, charset, DEFAULT_CONN_TO_SEC, DEFAULT_READ_TO_SEC);
	}

	public static Map<String, Object> httpGetXml(String uri) throws IOException, IllegalArgumentException
	{
		// A null charset means the file.encoding default for decoding.
		return httpGetXml(uri, null, DEFAULT_CONN_TO_SEC, DEFAULT_READ_TO_SEC);
	}

	/**
	 * 以GET方式请求，返回一个Map
	 * 
	 * @param uri
	 * @param charset
	 * @param connTOSec
	 *            连接超时：秒
	 * @param readTOSec
	 *            读取超时：秒
	 * @return 解析后的FULL Map
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static Map<String, Object> httpGetXStream(String uri, String charset, int connTOSec, int readTOSec) throws IOException, IllegalArgumentException
	{
		return (Map<String, Object>) httpGet(uri, charset, HttpEntity.CONTENT_XSTREAM, connTOSec, readTOSec);
	}

	public static Map<String, Object> httpGetXStream(String uri, String charset, int readTOSec) throws IOException, IllegalArgumentException
	{
		return httpGetXStream(uri, charset, DEFAULT_CONN_TO_SEC, readTOSec);
	}

	public static Map<String, Object> httpGetXStream(String uri, String charset) throws IOException, IllegalArgumentException
	{
		return httpGetXStream(uri, charset, DEFAULT_CONN_TO_SEC, DEFAULT_READ_TO_SEC);
	}

	public static Map<String, Object> httpGetXStream(String uri) throws IOException, IllegalArgumentException
	{
		return httpGetXStream(uri, null, DEFAULT_CONN_TO_SEC, DEFAULT_READ_TO_SEC);
	}

	/**
	 * 以GET方式请求，返回一个Object
	 * 
	 * @param uri
	 * @param charset
	 * @param connTOSec
	 *            连接超时：秒
	 * @param readTOSec
	 *            读取超时：秒
	 * @return 解析后的Object
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static Object httpGetXStreamObj(String uri, String charset, int connTOSec, int readTOSec) throws IOException, IllegalArgumentException
	{
		// Returns the XStream result without a cast, so non-Map objects come back as they are.
		return httpGet(uri, charset, HttpEntity.CONTENT_XSTREAM, connTOSec, readTOSec);
	}

	public static Object httpGetXStreamObj(String uri, String charset, int readTOSec) throws IOException, IllegalArgumentException
	{
		return httpGetXStreamObj(uri, charset, DEFAULT_CONN_TO_SEC, readTOSec);
	}

	public static Object httpGetXStreamObj(String uri, String charset) throws IOException, IllegalArgumentException
	{
		return httpGetXStreamObj(uri, charset, DEFAULT_CONN_TO_SEC, DEFAULT_READ_TO_SEC);
	}

	public static Object httpGetXStreamObj(String uri) throws IOException, IllegalArgumentException
	{
		return httpGetXStreamObj(uri, null, DEFAULT_CONN_TO_SEC, DEFAULT_READ_TO_SEC);
	}

	// ================POST====================================

	/**
	 * 以POST方式请求返回二进制数据
	 * 
	 * @param uri
	 * @param body
	 *            post内容
	 * @param charset
	 * @param connTOSec
	 *            连接超时：秒
	 * @param readTOSec
	 *            读取超时：秒
	 * @return 二进制数组
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static byte[] httpPostBinary(String uri, String body, String charset, int connTOSec, int readTOSec) throws IOException, IllegalArgumentException
	{
		// The body is posted verbatim and the raw response bytes are returned, with no decoding.
		RequestEntity requestEntity = new RequestEntity(uri, RequestEntity.METHOD_POST, body, charset);
		return httpRequestBinary(requestEntity, connTOSec, readTOSec);
	}

	/**
	 * 以POST方式请求，返回decode后的Object
	 * 
	 * @param uri
	 * @param params
	 *            请求参数
	 * @param charset
	 * @param reqCtype
	 *            CONTENT_XML、CONTENT_FORM...
	 * @param resCtype
	 *            CONTENT_XML、CONTENT_FORM...
	 * @param connTOSec
	 *            连接超时：秒
	 * @param readTOSec
	 *            读取超时：秒
	 * @return
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static Object httpPost(String uri, Map<String, Object> params, String charset, int reqCtype, int resCtype, int connTOSec, int readTOSec) throws IOException,
			IllegalArgumentException
	{
		// The params map is encoded with reqCtype and the reply decoded with resCtype; one charset
		// serves both, for example a form request and an XML reply in httpPostForm2Xml.
		RequestEntity requestEntity = new RequestEntity(uri, RequestEntity.METHOD_POST, params, charset, reqCtype);

		byte[] result = httpRequestBinary(requestEntity, connTOSec, readTOSec);

		try
		{
			// Same handling as httpGet: decode failures become IOException carrying the message.
			ResponseEntity responseEntity = new ResponseEntity(result, charset, resCtype);
			return responseEntity.decode();
		}

		catch (Exception e)
		{
			_log.error(e, e.getMessage());
			throw new IOException(e.getMessage());
		}
	}

	// POST-->Form
	// POST-->xml
	// ============POST===========================================

	// POST-FORM
	/**
	 * 提交Form表单（Map<String,Object>），返回一个Full Map解析出来的Map
	 * 
	 * @param uri
	 * @param params
	 *            请求参数
	 * @param charset
	 * @param connTOSec
	 *            连接超时：秒
	 * @param readTOSec
	 *            读取超时：秒
	 * @return 解析后的Map
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static Map<String, Object> httpPostForm2Xml(String uri, Map<String, Object> params, String charset, int connTOSec, int readTOSec) throws IOException,
			IllegalArgumentException
	{
		// Form-encoded request and SAX-decoded XML response, cast to Map.
		return (Map<String, Object>) httpPost(uri, params, charset, HttpEntity.CONTENT_FORM, HttpEntity.CONTENT_XML, connTOSec, readTOSec);
	}

	public static Map<String, Object> httpPostForm2Xml(String uri, Map<String, Object> params, String charset, int readTOSec) throws IOException,
			IllegalArgumentException
	{
		return httpPostForm2Xml(uri, params, charset, DEFAULT_CONN_TO_SEC, readTOSec);
	}

	public static Map<String, Object> httpPostForm2Xml(String uri, Map<String, Object> params, String charset) throws IOException, IllegalArgumentException
	{
		return httpPostForm2Xml(uri, params, charset, DEFAULT_CONN_TO_SEC, DEFAULT_READ_TO_SEC);
	}

	public static Map<String, Object> httpPostForm2Xml(String uri, Map<String, Object> params) throws IOException, IllegalArgumentException
	{
		return httpPostForm2Xml(uri, params, null, DEFAULT_CONN_TO_SEC, DEFAULT_READ_TO_SEC);
	}

	public static Map<String, Object> httpPostForm2XStream(String uri, Map<String, Object> params, String charset, int connTOSec, int readTOSec) throws IOException,
			IllegalArgumentException
	{
		// Form request and XStream response; the result must be a Map or the cast throws
		// ClassCastException.
		return (Map<String, Object>) httpPost(uri, params, charset, HttpEntity.CONTENT_FORM, HttpEntity.CONTENT_XSTREAM, connTOSec, readTOSec);
	}

	public static Map<String, Object> httpPostForm2XStream(String uri, Map<String, Object> params, String charset, int readTOSec) throws IOException,
			IllegalArgumentException
	{
		return httpPostForm2XStream(uri, params, charset, DEFAULT_CONN_TO_SEC, readTOSec);
	}

	public static Map<String, Object> httpPostForm2XStream(String uri, Map<String, Object> params, String charset) throws IOException, IllegalArgumentException
	{
		return httpPostForm2XStream(uri, params, charset, DEFAULT_CONN_TO_SEC, DEFAULT_READ_TO_SEC);
	}

	public static Map<String, Object> httpPostForm2XStream(String uri, Map<String, Object> params) throws IOException, IllegalArgumentException
	{
		return httpPostForm2XStream(uri, params, null, DEFAULT_CONN_TO_SEC, DEFAULT_READ_TO_SEC);
	}

	// POST-XSTREAM
	public static Map<String, Object> httpPostXStream2XStream(String uri, Map<String, Object> params, String charset, int connTOSec, int readTOSec) throws IOException,
			IllegalArgumentException
	{
		// Both request and response go through XStream.
		return (Map<String, Object>) httpPost(uri, params, charset, HttpEntity.CONTENT_XSTREAM, HttpEntity.CONTENT_XSTREAM, connTOSec, readTOSec);
	}

	public static Map<String, Object> httpPostXStream2XStream(String uri, Map<String, Object> params, String charset, int readTOSec) throws IOException,
			IllegalArgumentException
	{
		return httpPostXStream2XStream(uri, params, charset, DEFAULT_CONN_TO_SEC, readTOSec);
	}

	public static Map<String, Object> httpPostXStream2XStream(String uri, Map<String, Object> params, String charset) throws IOException, IllegalArgumentException
	{
		return httpPostXStream2XStream(uri, params, charset, DEFAULT_CONN_TO_SEC, DEFAULT_READ_TO_SEC);
	}

	public static Map<String, Object> httpPostXStream2XStream(String uri, Map<String, Object> params) throws IOException, IllegalArgumentException
	{
		return httpPostXStream2XStream(uri, params, null, DEFAULT_CONN_TO_SEC, DEFAULT_READ_TO_SEC);
	}

	// POST-SAX
	public static Map<String, Object> httpPostXml2Xml(String uri, Map<String, Object> params, String charset, int connTOSec, int readTOSec) throws IOException,
			IllegalArgumentException
	{
		// Both request and response go through XmlUtil's SAX-based encoder and decoder.
		return (Map<String, Object>) httpPost(uri, params, charset, HttpEntity.CONTENT_XML, HttpEntity.CONTENT_XML, connTOSec, readTOSec);
	}

	public static Map<String, Object> httpPostXml2Xml(String uri, Map<String, Object> params, String charset, int readTOSec) throws IOException,
			IllegalArgumentException
	{
		return httpPostXml2Xml(uri, params, charset, DEFAULT_CONN_TO_SEC, readTOSec);
	}

	public static Map<String, Object> httpPostXml2Xml(String uri, Map<String, Object> params, String charset) throws IOException, IllegalArgumentException
	{
		return httpPostXml2Xml(uri, params, charset, DEFAULT_CONN_TO_SEC, DEFAULT_READ_TO_SEC);
	}

	public static Map<String, Object> httpPostXml2Xml(String uri, Map<String, Object> params) throws IOException, IllegalArgumentException
	{
		return httpPostXml2Xml(uri, params, null, DEFAULT_CONN_TO_SEC, DEFAULT_READ_TO_SEC);
	}

	// =============HttpClient===========================================
	private static HttpMethod createHttpMethod(RequestEntity entity, int readTOSec) throws IllegalArgumentException
	{
		HttpMethod method = null;

		// Only codes 1 and 2 are accepted; anything else fails before any connection is made.
		if (RequestEntity.METHOD_GET == entity.getMethod())
		{
			method = new GetMethod(entity.getUri());
		}
		else if (RequestEntity.METHOD_POST == entity.getMethod())
		{
			// The body is built from getBody right after this, so params encoding errors surface
			// as IllegalArgumentException before anything is sent.
			method = new PostMethod(entity.getUri());
			((PostMethod) method).setRequestBody(entity.getBody());
		}
		else
		{
			throw new IllegalArgumentException("Method=" + entity.getMethod());
		}
		// Asks the server to close the connection after the reply; together with
		// closeIdleConnections in executeMethod, no connection is kept between calls.
		method.setRequestHeader("Connection", "close");
		// 读取超时，且失败不重试
		method.getParams().setIntParameter(HttpMethodParams.SO_TIMEOUT, readTOSec * 1000);
		// Zero retries and no resend once the request was sent, so a failed POST is not repeated.
		// The read timeout set above is readTOSec*1000 ms, and 0 would mean waiting without limit.
		method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(0, false));

		// Charset HttpClient uses for the String request body; getCharset supplies file.encoding
		// when none was given.
		method.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, entity.getCharset());
		return method;
	}

	private static HttpClient createHttpClient(int connTOSec)
	{
		// A new client is made for each call, so requests share no connection or client state.
		HttpClient client = new HttpClient();
		client.getHttpConnectionManager().getParams().setConnectionTimeout(connTOSec * 1000);
		return client;
	}

	private static byte[] executeMethod(HttpMethod method, int connTOSec) throws IOException
	{
		HttpClient client = createHttpClient(connTOSec);
		try
		{
			client.executeMethod(method);
			// Only 200 counts as success; any other status, for example 404 or even 204, throws
			// IOException with the status line.
			if (method.getStatusCode() == HttpStatus.SC_OK)
			{
				return method.getResponseBody();
			}
			else
			{
				throw new IOException("HTTP ERROR，Status: " + method.getStatusLine());
			}
		}
		catch (IOException ioe)
		{
			// IOExceptions, including the one for a non-200 status, are logged and rethrown
			// unchanged.
			_log.error(ioe, ioe.getMessage());
			throw ioe;
		}
		catch (Exception e)
		{
			// Any other exception is logged and wrapped as IOException carrying the message only.
			_log.error(e, e.getMessage());
			throw new IOException(e.getMessage());
		}
		finally
		{
			// Runs on every outcome: releases the method's connection and closes idle ones on this
			// client's manager.
			method.releaseConnection();
			client.getHttpConnectionManager().closeIdleConnections(0);
			client = null;
		}
	}

	//====工具方法
	/**
	 * 将Map<String,Object>转化为Form表单参数
	 * @param params
	 * @param charset
	 * @return
	 */
	public static String encode2Form(Map<String,Object> params,String charset)
	{
		// Calls encode2Form directly, bypassing the ctype dispatch, so the charset-only entity
		// with ctype 0 works here; empty params give "".
		return new RequestEntity(params, charset).encode2Form();
	}
	
	public static String encode2Form(Map<String,Object> params)
	{
		return encode2Form(params,null);
	}
	
	/**
	 * 解析二进制数组成为一个Map对象
	 * @param respBody
	 * @param charset
	 * @return
	 * @throws Exception
	 */
	public static Map<String,Object> decodeByForm(byte[] respBody, String charset) throws Exception
	{
		// Same parsing as a FORM response: "a=1&b=x%20y" decodes to {a=1, b=x y}, and a null
		// charset means file.encoding.
		return new ResponseEntity(respBody, charset, HttpEntity.CONTENT_FORM).decodeByForm();
	}
	
	public static Map<String,Object> decodeByForm(byte[] respBody) throws Exception
	{
		return decodeByForm(respBody, null);
	}
}
