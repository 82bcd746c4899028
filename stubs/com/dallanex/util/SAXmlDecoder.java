/*
 * Stand-in for the XML message form's SAX decoder, which no registry serves:
 * parses a document into an XmlTopNode tree with the JDK's SAX parser.
 */
package com.dallanex.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SAXmlDecoder {
	public XmlTopNode decode(byte[] xml) throws Exception {
		return decode(new ByteArrayInputStream(xml));
	}

	public XmlTopNode decode(InputStream in) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		final Deque<XmlTopNode> stack = new ArrayDeque<XmlTopNode>();
		final Deque<StringBuilder> texts = new ArrayDeque<StringBuilder>();
		final XmlTopNode[] top = new XmlTopNode[1];
		factory.newSAXParser().parse(in, new DefaultHandler() {
			public void startElement(String uri, String localName, String qName, Attributes atts) {
				XmlTopNode node = stack.isEmpty() ? new XmlTopNode(qName, null) : stack.peek().addChild(qName);
				for (int i = 0; i < atts.getLength(); i++) {
					node.setAttribute(atts.getQName(i), atts.getValue(i));
				}
				if (top[0] == null) {
					top[0] = node;
				}
				stack.push(node);
				texts.push(new StringBuilder());
			}

			public void characters(char[] ch, int start, int length) {
				texts.peek().append(ch, start, length);
			}

			public void endElement(String uri, String localName, String qName) {
				XmlTopNode node = stack.pop();
				String text = texts.pop().toString();
				if (node.getChilds() == null ? text.length() > 0 : text.trim().length() > 0) {
					node.setString(text);
				}
			}
		});
		return top[0];
	}
}
