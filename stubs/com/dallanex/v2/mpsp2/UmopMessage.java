/*
 * Stand-in for the message client's message base, which no registry serves.
 * The content is an XML message form node (com.dallanex.util.XmlTopNode) in GBK; the header
 * says who sent it, to whom, on which client it arrived and which exchange it belongs to.
 */
package com.dallanex.v2.mpsp2;

import com.dallanex.util.XmlTopNode;
import com.dallanex.v2.mesg.XmlTopTag;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

public abstract class UmopMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String CHARSET = "GBK";

	protected XmlTopNode xmlTopNode = new XmlTopNode(XmlTopTag.XMOP.getString(), CHARSET);
	protected byte[] xmlBytes;
	String srcUserID;
	String dstUserID;
	String comServer;
	long seq;
	boolean notify;
	byte[] custData;

	public Map getMap_3d() {
		return xmlTopNode.getMap_3d();
	}

	public void putMap_3d(Map map) {
		xmlTopNode.putMap_3d(map);
	}

	public String getSrcUserID() {
		return srcUserID;
	}

	public byte[] getBytes() throws IOException {
		return xmlTopNode.toString().getBytes(CHARSET);
	}

	public String toString() {
		return "[" + srcUserID + "->" + dstUserID + "#" + seq + "]" + xmlTopNode;
	}
}
