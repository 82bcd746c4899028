/*
 * Stand-in for the com.bs3 bean container, which no registry serves. Beans come from the
 * class path properties file that resources/start.properties names under beansContext:
 *   name.class=the bean's class (public no-arg constructor)
 *   name.prop=value   calls setProp(value): an int, a String, or "@other" for the bean "other"
 *   name.init=method  a no-arg method called once the bean is set up
 * All beans are made when the context is first asked for.
 */
package com.bs3.ioc.core;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

public class BeansContext {
	private static BeansContext instance;

	private final Properties props = new Properties();
	private final Map<String, Object> beans = new HashMap<String, Object>();

	public static synchronized BeansContext getInstance() throws Exception {
		if (instance == null) {
			String file = ResourceBundle.getBundle("resources.start").getString("beansContext").trim();
			BeansContext context = new BeansContext();
			try (InputStream in = BeansContext.class.getClassLoader().getResourceAsStream(file)) {
				if (in == null) {
					throw new IllegalArgumentException("beans file not found on the class path: " + file);
				}
				context.props.load(in);
			}
			for (String key : context.props.stringPropertyNames()) {
				if (key.endsWith(".class")) {
					context.getBean(key.substring(0, key.length() - ".class".length()));
				}
			}
			instance = context;
		}
		return instance;
	}

	public synchronized Object getBean(String name) throws Exception {
		Object bean = beans.get(name);
		if (bean != null) {
			return bean;
		}
		String clazz = props.getProperty(name + ".class");
		if (clazz == null) {
			throw new IllegalArgumentException("no bean named " + name);
		}
		bean = Class.forName(clazz.trim()).getDeclaredConstructor().newInstance();
		beans.put(name, bean);
		for (String key : props.stringPropertyNames()) {
			String prop = key.substring(key.indexOf('.') + 1);
			if (key.startsWith(name + ".") && !prop.equals("class") && !prop.equals("init")) {
				set(bean, prop, props.getProperty(key).trim());
			}
		}
		String init = props.getProperty(name + ".init");
		if (init != null) {
			bean.getClass().getMethod(init.trim()).invoke(bean);
		}
		return bean;
	}

	private void set(Object bean, String prop, String value) throws Exception {
		String setter = "set" + Character.toUpperCase(prop.charAt(0)) + prop.substring(1);
		for (Method m : bean.getClass().getMethods()) {
			if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
				Class<?> type = m.getParameterTypes()[0];
				m.invoke(bean, value.startsWith("@") ? getBean(value.substring(1))
						: type == int.class ? Integer.valueOf(value) : value);
				return;
			}
		}
		throw new IllegalArgumentException("no " + setter + " on " + bean.getClass().getName());
	}
}
