/*
 * Bounded in-memory queue of Serializable items that spills overflow to disk through a Saveing
 * store named after the queue. Items enter list until it is full; from then on, serializing routes
 * them into the smaller tail deque. Whenever tail fills, its contents are serialized as one
 * ArrayList and appended to disk. When list runs empty, popUp refills it from one disk batch, or,
 * once disk is empty, moves tail into list and turns serializing off. canPush and canPopUp pause
 * each side, and size, acceptant and rejective count items.
 */
package com.dallanex.platform2.queue;

import com.dallanex.platform2.controller.PathManager;
import com.dallanex.platform2.util.Saveing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;

public class MessageQueue {
	/**
	 * Capacity of list. tail gets a third of it by integer division, so 1000 gives 333.
	 */
	public static int MAX_SIZE = 1000;
	/**
	 * Milliseconds popUp waits for an item once list, disk and tail gave it nothing.
	 */
	public static int POP_WAITING = 60000;
	/**
	 * Milliseconds slept between checks while push or pop is paused.
	 */
	public static int WORK_DELAY = 3000;

	private String name = null;
	private LinkedBlockingDeque<Serializable> list;
	private LinkedBlockingDeque<Serializable> tail;
	private AtomicLong acceptant = new AtomicLong(0);
	private AtomicLong rejective = new AtomicLong(0);

	private boolean canPopUp = true;
	private boolean canPush = true;
	private Saveing saveing = null;
	private Log log;

	// 为true时新消息先进入tail，溢出部分写入硬盘
	private boolean serializing = false;

	/**
	 * Kept apart from list.size() because items also sit in tail and on disk: push increments it,
	 * popUp decrements it, and setList adjusts it.
	 */
	private AtomicInteger size = new AtomicInteger(0);

	/**
	 * Set by the system property QUEUE_PRINTNUM=true to log the size on each push and pop.
	 */
	private static boolean printNum = false;
	static {
		try {
			printNum = Boolean.parseBoolean(System.getProperty("QUEUE_PRINTNUM"));
		} catch (Exception ex) {
		}
	}

	public MessageQueue(String name, Log log) {
		this.name = name;
		this.log = log;
		list = new LinkedBlockingDeque<Serializable>(MAX_SIZE);
		tail = new LinkedBlockingDeque<Serializable>(MAX_SIZE / 3);
		String dir = PathManager.getInstance(log).getOutput();
		saveing = Saveing.getInstance(dir + name);
		// 上次退出时留在硬盘上的消息，排在恢复的list之后读回
		serializing = saveing.hasContent();
	}

	/**
	 * Counts list only, so the queue can report not full while tail and disk still hold items.
	 */
	public boolean isFull() {
		if (list.size() >= MAX_SIZE)
			return true;
		return false;
	}

	public boolean hasDataInHardDisk() {
		return saveing.hasContent();
	}

	/**
	 * When tail is full it is drained into a single serialized list appended to disk, then the
	 * offer is retried, up to 5 rounds. A list whose append failed is appended again in the next
	 * round.
	 */
	private boolean push2Tail(Serializable obj) throws IOException {
		boolean ok = tail.offer(obj);
		if (ok) {
			return true;
		} else {
			synchronized (tail) {
				ArrayList<Serializable> tmp = new ArrayList<Serializable>(tail.size());
				for (int i = 0; i < 5; i++) {
					if (tmp.size() == 0)
						tail.drainTo(tmp);
					if (tmp.size() == 0) {
						ok = tail.offer(obj);
						if (ok) {
							return true;
						} else {
							log.warn("tail.offer fail, try again: " + i);
						}
					}
					// The whole drained tail becomes one byte array, so a disk batch holds at most
					// MAX_SIZE/3 items.
					byte[] bs = getBytes(tmp);
					ok = saveing.append(bs);
					if (ok) {
						tmp.clear();
						ok = tail.offer(obj);
						if (ok) {
							return true;
						} else {
							log.warn("tail.offer fail2, try again: " + i);
						}
					}
				}
				// After five failed rounds push receives false, which it turns into an exception.
				return false;
			}
		}
	}

	/**
	 * Once list has overflowed, serializing stays true and every push goes through tail. This
	 * lasts until popUp finds disk empty, so new items cannot pass spilled ones.
	 */
	public boolean push(Serializable obj) {
		while (!canPush) {
			delay();
		}
		boolean ok = false;
		try {
			if (serializing) {
				ok = this.push2Tail(obj);
			} else {
				ok = list.offer(obj);
				if (!ok) {
					serializing = true;
					ok = this.push2Tail(obj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.warn(name + " push fail!!!!", e);
			throw new RuntimeException(name + " queue.push(obj) fail...");
		} finally {
			// The outcome is settled in finally: success counts and returns true, and failure
			// counts a rejection and throws. push therefore never returns false.
			if (ok) {
				size.incrementAndGet();
				if (printNum) {
					log.debug(name + " push: " + size());
				}
				acceptant.incrementAndGet();
				return ok;
			} else {
				rejective.incrementAndGet();
				throw new RuntimeException(name + " queue.push(obj) fail...");
			}
		}
	}

	/**
	 * Puts the item at the head of list, bypassing tail and disk. putFirst blocks while list is
	 * full, and a failure returns false instead of throwing.
	 */
	public boolean push2First(Serializable obj) {
		while (!canPush) {
			delay();
		}
		long start = System.nanoTime();
		boolean ok = false;
		try {
			list.putFirst(obj);
			ok= true;
			log.debug(name + " push2First use " + (System.nanoTime() - start) + " nanosec");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ok) {
			size.incrementAndGet();
			acceptant.incrementAndGet();
			return ok;
		} else {
			rejective.incrementAndGet();
			return ok;
		}
	}

	public Object popUp() {
		while (!canPopUp) {
			delay();
		}
		Object obj = null;
		try {
			obj = list.poll();
			// list is empty, so it is refilled from disk or tail before waiting.
			if (obj == null) {
				if (serializing || tail.size() > 0) {
					synchronized (tail) {
						// One batch is taken under the tail lock, so push2Tail cannot drain or
						// append at the same time.
						List<byte[]> tmp = saveing.load(1);
						if (tmp == null || tmp.size() == 0) {
							try {
								// Disk is empty, so the items in tail come next. Moving them into
								// list and clearing serializing lets later pushes go straight to
								// list.
								tail.drainTo(list);
								serializing = false;
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}
						} else {
							@SuppressWarnings("unchecked")
							ArrayList<Serializable> l = (ArrayList<Serializable>) this.getObject(tmp.get(0));

							boolean ok = false;
							try {
								// The batch is added only if it fits whole: a 333-item batch needs
								// remainingCapacity of at least 333. Otherwise its bytes are
								// appended to disk again.
								ok = list.remainingCapacity() >= l.size() && list.addAll(l);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (!ok) {
								log.debug(name + " list.addAll fail ");
								saveing.append(tmp.get(0));
							}
						}
					}
				}
				if (obj == null) {
					// obj is still null here, so this waits up to POP_WAITING ms (60 s by default)
					// and returns null if nothing arrives.
					obj = list.poll(POP_WAITING, TimeUnit.MILLISECONDS);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (obj != null) {
				if (printNum) {
					log.debug(name + " popUp: " + size());
				}
				// Decremented only when an item is actually returned, so a timed-out poll leaves
				// size unchanged.
				size.decrementAndGet();
			}
		}
		return obj;
	}

	/**
	 * Appends what waits in tail to disk as one list, behind the lists already there, so the next
	 * start reads it back after them.
	 */
	public boolean saveTail() {
		synchronized (tail) {
			ArrayList<Serializable> tmp = new ArrayList<Serializable>(tail.size());
			tail.drainTo(tmp);
			try {
				// An empty tail counts as success without writing anything.
				return tmp.size() == 0 || saveing.append(getBytes(tmp));
			} catch (IOException e) {
				log.warn(name + " saveTail fail!!!!", e);
				return false;
			}
		}
	}

	private void delay() {
		try {
			Thread.sleep(WORK_DELAY);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * getBytes and getObject form the plain serialization round trip used for disk batches;
	 * getObject expects bytes produced by getBytes.
	 */
	public byte[] getBytes(Serializable obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		oos.flush();
		byte[] buf = bos.toByteArray();
		return buf;
	}

	public Serializable getObject(byte[] bytes) throws IOException, ClassNotFoundException {
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		ObjectInputStream ois = new ObjectInputStream(bis);
		Serializable obj = (Serializable) ois.readObject();
		return obj;
	}

	public int size() {
		return size.get();
	}

	public long getAcceptant() {
		return acceptant.get();
	}

	public boolean isCanPopUp() {
		return canPopUp;
	}

	public void setCanPopUp(boolean canPopUp) {
		this.canPopUp = canPopUp;
	}

	public boolean isCanPush() {
		return canPush;
	}

	public void setCanPush(boolean canPush) {
		this.canPush = canPush;
	}

	public LinkedBlockingDeque<Serializable> getList() {
		return list;
	}

	public void setList(LinkedBlockingDeque<Serializable> list) {
		// Shifts size by the difference in item count: replacing an empty list with a restored one
		// of 40 items adds 40. The new deque keeps its own capacity.
		size.addAndGet(list.size() - this.list.size());
		this.list = list;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[name=" + name + "]");
		sb.append("[size=" + size() + "]");
		sb.append("[save=" + saveing.getNumber() + "]");
		sb.append("[acceptant=" + acceptant + "]");
		sb.append("[rejective=" + rejective + "]");
		sb.append("[pop=" + canPopUp + "]");
		sb.append("[push=" + canPush + "]");
		sb.append("[tail=" + tail + "]");
		return sb.toString();
	}
}
