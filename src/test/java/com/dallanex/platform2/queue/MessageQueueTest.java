package com.dallanex.platform2.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.junit.After;
import org.junit.Test;

/**
 * A queue past its size spills to disk and reads back in order, also across a restart.
 */
public class MessageQueueTest {
	private final Log log = LogFactory.getLog(getClass());
	private final int maxSize = MessageQueue.MAX_SIZE;

	@After
	public void restoreSize() {
		MessageQueue.MAX_SIZE = maxSize;
	}

	@Test
	public void fullQueueSpillsToDiskAndReadsBackInOrder() {
		// Only six fit in memory, so twenty pushes must spill to disk.
		MessageQueue.MAX_SIZE = 6;
		// The nanoTime suffix keeps this queue from reading what earlier runs left under the same
		// name.
		MessageQueue queue = new MessageQueue("Q#spill" + System.nanoTime(), log);
		for (int i = 0; i < 20; i++) {
			queue.push(i);
		}
		assertTrue(queue.hasDataInHardDisk());
		for (int i = 0; i < 20; i++) {
			assertEquals(i, queue.popUp());
		}
		assertEquals(0, queue.size());
	}

	@Test
	public void restartedQueueTakesItsSavedListThenWhatWasLeftOnDiskOrInTail() {
		MessageQueue.MAX_SIZE = 3;
		String name = "Q#restart" + System.nanoTime();
		MessageQueue before = new MessageQueue(name, log);
		for (int i = 0; i < 5; i++) {
			before.push(i);
		}
		// as QueueHook does: at exit the tail goes to disk and the list is saved, which is set on
		// the queue made at the next start
		before.saveTail();
		// The same name makes the new queue read what the first one left on disk.
		MessageQueue after = new MessageQueue(name, log);
		after.setList(new LinkedBlockingDeque<Serializable>(before.getList()));
		// Only the three saved in the list count; the other two come from disk after them.
		assertEquals(3, after.size());
		for (int i = 0; i < 5; i++) {
			assertEquals(i, after.popUp());
		}
	}
}
