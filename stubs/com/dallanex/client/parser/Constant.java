/*
 * Stand-in for the message client's parser constants, which no registry serves.
 * TAGS_MSG and TAGS_TRANS name the fields that are folded into the msgDetail and transDetail
 * lists of a message; both stay sorted, as callers look them up with Arrays.binarySearch.
 */
package com.dallanex.client.parser;

public class Constant {
	public static final String[] TAGS_MSG = { "amt", "goodsId", "goodsName", "orderId" };
	public static final String[] TAGS_TRANS = { "bankId", "merId", "transFlowId" };
}
