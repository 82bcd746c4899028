/*
 * Stand-in for the XML message form's node, which no registry serves.
 * A message is a root element whose leaf children are string fields; a child named by
 * Xml16Tag (msgDetail, transDetail), or any child with children, is one row of a detail list:
 *   <xmop><rpid>P1</rpid><msgDetail><amt>1</amt></msgDetail><msgDetail><amt>2</amt></msgDetail></xmop>
 * getMap_3d gives the string fields and each detail as a List<Map<String,String>>.
 */
package com.dallanex.util;

import com.dallanex.v2.mesg.Xml16Tag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XmlTopNode implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String tag;
	private final String charset;
	private Map<String, String> attributes;
	private List<XmlTopNode> childs;
	private String string;

	public XmlTopNode(String tag, String charset) {
		this.tag = tag;
		this.charset = charset;
	}

	/** Attributes, or null when there are none. */
	public Map<String, String> getAttributes() {
		return attributes;
	}

	/** Child elements, or null when there are none. */
	public List<XmlTopNode> getChilds() {
		return childs;
	}

	/** Text of the element, or null when there is none. */
	public String getString() {
		return string;
	}

	void setAttribute(String name, String value) {
		if (attributes == null) {
			attributes = new LinkedHashMap<String, String>();
		}
		attributes.put(name, value);
	}

	void setString(String string) {
		this.string = string;
	}

	XmlTopNode addChild(String childTag) {
		if (childs == null) {
			childs = new ArrayList<XmlTopNode>();
		}
		XmlTopNode child = new XmlTopNode(childTag, null);
		childs.add(child);
		return child;
	}

	/**
	 * Adds each field as a child; a List value adds one child per row. Keys that cannot be element
	 * names are left out: empty ones, and those holding '#' (flattened detail fields), '$' or
	 * blanks.
	 */
	public void putMap_3d(Map map) {
		for (Object o : map.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			String key = String.valueOf(entry.getKey());
			Object value = entry.getValue();
			if (value == null || !key.matches("[\\p{L}_][\\p{L}\\p{N}_.\\-]*")) {
				continue;
			}
			if (value instanceof List) {
				for (Object row : (List) value) {
					XmlTopNode child = addChild(key);
					for (Object f : ((Map) row).entrySet()) {
						Map.Entry field = (Map.Entry) f;
						if (field.getValue() != null) {
							child.addChild(String.valueOf(field.getKey())).setString(String.valueOf(field.getValue()));
						}
					}
				}
			} else {
				addChild(key).setString(String.valueOf(value));
			}
		}
	}

	/** A new, mutable map of the fields and detail lists. */
	public Map getMap_3d() {
		Map<String, Object> map = new HashMap<String, Object>();
		if (childs == null) {
			return map;
		}
		for (XmlTopNode child : childs) {
			if (child.childs != null || isDetail(child.tag)) {
				List<Map<String, String>> rows = (List<Map<String, String>>) map.get(child.tag);
				if (rows == null) {
					rows = new ArrayList<Map<String, String>>();
					map.put(child.tag, rows);
				}
				Map<String, String> row = new HashMap<String, String>();
				if (child.childs != null) {
					for (XmlTopNode field : child.childs) {
						row.put(field.tag, field.string == null ? "" : field.string);
					}
				}
				rows.add(row);
			} else {
				map.put(child.tag, child.string == null ? "" : child.string);
			}
		}
		return map;
	}

	private static boolean isDetail(String tag) {
		for (Xml16Tag t : Xml16Tag.values()) {
			if (t.getString().equals(tag)) {
				return true;
			}
		}
		return false;
	}

	/** The XML document, with a declaration naming the charset. */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"").append(charset == null ? "UTF-8" : charset).append("\"?>");
		write(sb);
		return sb.toString();
	}

	private void write(StringBuilder sb) {
		sb.append('<').append(tag);
		if (attributes != null) {
			for (Map.Entry<String, String> a : attributes.entrySet()) {
				sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
			}
		}
		sb.append('>');
		if (string != null) {
			sb.append(escape(string));
		}
		if (childs != null) {
			for (XmlTopNode child : childs) {
				child.write(sb);
			}
		}
		sb.append("</").append(tag).append('>');
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
