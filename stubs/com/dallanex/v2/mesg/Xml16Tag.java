/*
 * Stand-in for the message tags of the XML message form, which no registry serves:
 * the detail lists, each a repeated element holding one row of fields.
 */
package com.dallanex.v2.mesg;

public enum Xml16Tag {
	MSGDETAIL("msgDetail"), TRANSDETAIL("transDetail");

	private final String tag;

	Xml16Tag(String tag) {
		this.tag = tag;
	}

	public String getString() {
		return tag;
	}
}
