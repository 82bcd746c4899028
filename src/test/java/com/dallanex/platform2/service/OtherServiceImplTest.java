/*
 * Sends one HELLO request that succeeds and one that fails, then checks that the BlackBoard
 * success and failure counts each rose by one and that code 1000 was recorded.
 */
package com.dallanex.platform2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dallanex.platform2.TestPlatform;
import com.dallanex.platform2.controller.BlackBoard;
import com.dallanex.platform2.controller.Controller;

import org.junit.Test;

/**
 * Answered requests are counted on the black board by the other-service threads.
 */
public class OtherServiceImplTest {

	@Test
	public void successesAndFailuresAreCounted() throws Exception {
		TestPlatform.start();
		BlackBoard board = Controller.getInstance().getBoard();
		long busi;
		// Waits until the busi count holds steady across 300 ms, so requests still being counted
		// from earlier tests do not add to this one.
		do {
			busi = board.getBusiNumber();
			Thread.sleep(300);
		} while (busi != board.getBusiNumber());
		long succ = board.getSuccNumber();
		long fail = board.getFailNumber();
		TestPlatform.call("rest2/HELLO?rpid=W501&name=Ann", null);
		// Without a name, HELLO is expected to fail, and its code 1000 is checked below.
		TestPlatform.call("rest2/HELLO?rpid=W502", null);
		// Waits up to about five seconds for both requests to be counted.
		for (int i = 0; i < 50 && board.getBusiNumber() < busi + 2; i++) {
			Thread.sleep(100);
		}
		assertEquals(succ + 1, board.getSuccNumber());
		assertEquals(fail + 1, board.getFailNumber());
		assertTrue(board.getCodes().contains("1000"));
	}
}
