/*
 * Checks the time statistics of a BlackBoard fed one success and one failure, and the grouping of
 * recorded exceptions by their class.
 */
package com.dallanex.platform2.controller;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Processing times: total, average rounded half up, maximum and minimum; exceptions by kind.
 */
public class BlackBoardTest {

	@Test
	public void timesAreSummedAveragedAndBounded() {
		BlackBoard board = new BlackBoard();
		board.addSuccCounter();
		board.addTime(10);
		board.addFailCounter();
		board.addTime(5);
		assertEquals(15, board.getTotalMilliSecond());
		// The two times of 10 and 5 ms total 15 ms over 2 records, giving 7.5, which rounds half
		// up to 8.
		assertEquals(8, board.getAverageMilliSecond());
		assertEquals(10, board.getMaximumMilliSecond());
		assertEquals(5, board.getMinimumMilliSecond());
	}

	@Test
	public void exceptionsOfOneKindShareOneCount() {
		BlackBoard board = new BlackBoard();
		board.addThrowable(new IllegalStateException("first"));
		board.addThrowable(new IllegalStateException("second"));
		// Both exceptions have the same class name, so they share one entry with count 2. The
		// entry shows the message of the latest one, second.
		assertEquals("java.lang.IllegalStateException=2(second);\n", board.viewThrowableInfo());
	}
}
