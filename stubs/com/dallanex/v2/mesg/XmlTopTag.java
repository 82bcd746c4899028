/*
 * Stand-in for the message tags of the XML message form, which no registry serves:
 * the root tag of a message.
 */
package com.dallanex.v2.mesg;

public enum XmlTopTag {
	XMOP("xmop");

	private final String tag;

	XmlTopTag(String tag) {
		this.tag = tag;
	}

	public String getString() {
		return tag;
	}
}
