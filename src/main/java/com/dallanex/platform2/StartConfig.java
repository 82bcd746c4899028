/*
 * Validates startup settings read from resource bundles and keeps them for later getters. init
 * reads the start bundle for the JMX hosts and port, the beans context path, an optional
 * needCommClient flag and an optional init class, checks hosts and port through checkHosts and
 * checkPort, then instantiates and runs the init class. It next loads every view class listed in
 * the view bundle into a map keyed by the upper-cased entry name, and finally reads version and
 * build from the info bundle. A failed check stops init with an InitException.
 */
package com.dallanex.platform2;

import com.dallanex.platform2.exception.InitException;
import com.dallanex.platform2.loader.SillyLoader;
import com.dallanex.platform2.util.PortUtil;
import com.dallanex.platform2.view.View;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 平台启动基础配置
 *
 */
public class StartConfig {

	private String[] jmxHosts;
	private int jmxPort;
	private Map<String, String> accessType_view_mapping;
	private String version;
	private String build;
	private String beansContext;

	/**
	 * <p>描述 平台启动配置，根据配置信息启动平台基础服务和接入
	 * <p>方法中的步骤在代码中用步骤编号标出
	 *
	 * @throws InitException 配置无效时抛出
	 */
	public void init() throws InitException {
		// Read RB
		ResourceBundle rb = ResourceBundle.getBundle("resources.start");
		// getString throws MissingResourceException for an absent key, so these two keys are
		// required, while initClass and needCommClient are caught below and stay optional.
		String jmxHostStr = rb.getString("jmx_hosts");
		String jmxPortStr = rb.getString("jmx_port");
		
		String initClassStr = null;
		try {
			// 步骤0：读取平台待接入初始化类名（可选）
			initClassStr = rb.getString("initClass");
		} catch (MissingResourceException e) {
		}

		// 步骤1&2
		try {
			// Both checks run before either field is set, so a bad port also leaves the stored
			// hosts unchanged; the rethrown message gains a JMX prefix.
			String[] hosts = checkHosts(jmxHostStr);
			int port = checkPort(jmxPortStr);
			this.jmxHosts = hosts;
			this.jmxPort = port;
		} catch (InitException e) {
			throw new InitException("JMX配置错误：" + e.getMessage());
		}

		String beansContext = rb.getString("beansContext");
		if (beansContext == null || "".equals(beansContext)) {
			throw new InitException("Beans 配置文件必须配置!");
		}

		this.beansContext = beansContext;

		String needCommClientString = null;
		try {
			needCommClientString = rb.getString("needCommClient");
		} catch (MissingResourceException e) {
		}
		// Without the key the field keeps its default of true; parseBoolean accepts only "true" in
		// any letter case, so a value of "yes" gives false.
		if (needCommClientString != null)
			this.needCommClient = Boolean.parseBoolean(needCommClientString.trim());

		// 步骤4  处理平台接入类
		if (!isEmpty(initClassStr)) {

			//接入类有效性校验：加载并实例化后再检查类型
			Object obj = checkClassTrue(initClassStr);
			// A ClassCastException from the cast, or any RuntimeException thrown by onInit, is
			// reported as an invalid InitClass implementation.
			try {
				InitClass initClass = (InitClass) obj;
				boolean result = initClass.onInit();
				if (!result) {
					throw new InitException("InitClass:" + initClassStr + "的onInit方法调用失败");
				}

			} catch (RuntimeException e) {
				throw new InitException("接入类型[" + initClassStr + "]对应的value不是有效的com.dallanex.platform2.InitClass接口实现！");
			}

		}

		// 步骤5
		rb = ResourceBundle.getBundle("resources.view");
		this.accessType_view_mapping = new HashMap<String, String>();
		Enumeration<String> keys = rb.getKeys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			String clazz = rb.getString(key);

			// Blank values skip the instance check but are still stored under their key below.
			if (!isEmpty(clazz)) {

				//接入类有效性校验：加载并实例化后再检查类型
				Object obj = checkClassTrue(clazz);
				View view = null;
				try {
					view = (View) obj;

				} catch (RuntimeException e) {
					throw new InitException("接入类型[" + key + "]对应的value不是有效的com.dallanex.platform2.view.View接口实现！");
				}
			}

			// Keys are upper-cased, e.g. "web" becomes "WEB"; two keys that differ only in case
			// end with whichever was enumerated last.
			accessType_view_mapping.put(key.toUpperCase(), clazz);
		}

		// 步骤6
		rb = ResourceBundle.getBundle("info");
		this.version = rb.getString("version");
		this.build = rb.getString("build");

	}

	/**
	 * <p>描述 验证主机地址
	 *
	 * @param hostStr
	 * @return
	 * @throws InitException
	 */
	public String[] checkHosts(String hostStr) throws InitException {
		if (this.isEmpty(hostStr)) {
			throw new InitException("Host必须配置！");
		}
		String[] hosts = getIpList(hostStr);
		for (int i = 0; i < hosts.length; i++) {
			if (!PortUtil.isHostValid(hosts[i])) {
				throw new InitException("Host无效！(" + hosts[i] + ")");
			}
		}

		return hosts;
	}

	/**
	 * <p>描述 验证端口：必须为0--0xFFFF范围内未被占用的整数
	 *
	 * @param portStr
	 * @return
	 * @throws InitException
	 */
	public int checkPort(String portStr) throws InitException {
		if (this.isEmpty(portStr)) {
			throw new InitException("Port必须配置！");
		}

		int port = 0;
		try {
			// parseInt does not trim, so " 80" is rejected as not an integer even though isEmpty
			// accepted it.
			port = Integer.parseInt(portStr);
		} catch (NumberFormatException e) {
			throw new InitException("Port需要一个整数！（" + portStr + "）");
		}

		// Accepts 0 to 65535 inclusive; "70000" fails here.
		if (port < 0 || port > 0xFFFF) {
			throw new InitException("Port需要在0--0xFFFF范围内！(" + portStr + ")");
		}

		// 查询端口占用
		if (PortUtil.isLocalPortInUse(port)) {
			throw new InitException("Port端口被占用！(" + portStr + ")");
		}

		return port;
	}

	/**
	 * Loads the named class through a new SillyLoader and creates it with its no-argument
	 * constructor; the three reflective failures become InitException.
	 */
	public Object checkClassTrue(String clazzStr) throws InitException {
		try {
			SillyLoader sillyLoader = new SillyLoader();
			Class clazz = sillyLoader.loadFromCustomRepository(clazzStr);
			return clazz.newInstance();
		} catch (ClassNotFoundException e) {
			throw new InitException("未能发现类：" + e.getMessage());
		} catch (InstantiationException e) {
			throw new InitException("无法实例化类：" + e.getMessage());
		} catch (IllegalAccessException e) {
			throw new InitException("非法访问类：" + e.getMessage());
		}
	}

	/**
	 * Trims, drops one leading ';' and splits on ';', e.g. " ;a;b; " gives ["a", "b"] because
	 * split discards trailing empties; entries are not trimmed. An empty string would fail at
	 * charAt, which checkHosts prevents by calling isEmpty first.
	 */
	public static String[] getIpList(String ips) {
		ips = ips.trim();
		if (ips.charAt(0) == ';') {
			ips = ips.substring(1);
		}
		return ips.split(";");
	}

	/**
	 * True for null or whitespace-only text.
	 */
	public boolean isEmpty(String str) {
		if (str == null || "".equals(str.trim())) {
			return true;
		}
		return false;
	}

	public String[] getJmxHosts() {
		return jmxHosts;
	}

	public void setJmxHosts(String[] jmxHosts) {
		this.jmxHosts = jmxHosts;
	}

	public int getJmxPort() {
		return jmxPort;
	}

	public void setJmxPort(int jmxPort) {
		this.jmxPort = jmxPort;
	}

	public Map<String, String> getAccessType_view_mapping() {
		return accessType_view_mapping;
	}

	public void setAccessType_view_mapping(Map<String, String> accessType_view_mapping) {
		this.accessType_view_mapping = accessType_view_mapping;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getBuild() {
		return build;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public final String getBeansContext() {
		return beansContext;
	}

	public final void setBeansContext(String beansContext) {
		this.beansContext = beansContext;
	}

	private boolean needCommClient = true;

	public boolean isNeedCommClient() {
		return needCommClient;
	}

}
