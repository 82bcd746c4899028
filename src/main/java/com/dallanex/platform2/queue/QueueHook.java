/*
 * Saves and restores the six queues of a QueueManager across restarts, using ObjectManager files
 * with fixed names. run calls onExit, so starting the thread performs the save. onExit pauses the
 * queues, records each non-empty list, and appends each tail to that queue's own disk store.
 * onInit reads each saved list back, installs it on the matching queue if it holds items, and
 * deletes the file either way, so a saved list is restored at most once.
 */
package com.dallanex.platform2.queue;

import com.dallanex.platform2.controller.Hook;
import com.dallanex.platform2.manager.ObjectManager;

import java.io.Serializable;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.commons.logging.Log;

public class QueueHook extends Thread implements Hook {
	
	/**
	 * One file name per queue; onInit and onExit must use the same constant for a given queue.
	 */
	public static final String SAVE_NAME_IN = "hook_queue_in";
	public static final String SAVE_NAME_FILTER = "hook_queue_filter";
	public static final String SAVE_NAME_SERVICE = "hook_queue_service";
	public static final String SAVE_NAME_OUT = "hook_queue_out";
	public static final String SAVE_NAME_MONITOR = "hook_queue_monitor";
	public static final String SAVE_NAME_OTHER = "hook_queue_other";
	
	QueueManager mgr;
	Log log;
	ObjectManager om;
	
	public QueueHook(Log log, QueueManager mgr) {
		super();
		this.mgr = mgr;
		this.log = log;
		this.om = new ObjectManager(log);
	}

	@Override
	public void run() {
		this.onExit();
	}

	@SuppressWarnings("unchecked")
	public void onInit() {
		log.info("... 判断是否存在未执行完成的请求");
		// om.read yields null for a missing or unreadable file, and validList rejects that.
		LinkedBlockingDeque<Serializable> list = (LinkedBlockingDeque<Serializable>)om.read(SAVE_NAME_IN);
		if(validList(list)) {
			log.info("-读取in队列...(" + list.size() + ")");
			// setList adds the restored item count, less what the current list holds, to the
			// queue's size.
			mgr.getInQueue().setList(list);
		}
		// Deleted even when the file was empty or unreadable, so it is not read again at the next
		// start.
		om.del(SAVE_NAME_IN);
		
		list = (LinkedBlockingDeque<Serializable>)om.read(SAVE_NAME_FILTER);
		if(validList(list)) {
			log.info("-读取filter队列...(" + list.size() + ")");
			mgr.getFilterQueue().setList(list);
		}
		om.del(SAVE_NAME_FILTER);
		
		list = (LinkedBlockingDeque<Serializable>)om.read(SAVE_NAME_SERVICE);
		if(validList(list)) {
			log.info("-读取service队列...(" + list.size() + ")");
			mgr.getServiceQueue().setList(list);
		}
		om.del(SAVE_NAME_SERVICE);
		
		list = (LinkedBlockingDeque<Serializable>)om.read(SAVE_NAME_OUT);
		if(validList(list)) {
			log.info("-读取out队列...(" + list.size() + ")");
			mgr.getOutQueue().setList(list);
		}
		om.del(SAVE_NAME_OUT);
		
		list = (LinkedBlockingDeque<Serializable>)om.read(SAVE_NAME_MONITOR);
		if(validList(list)) {
			log.info("-读取monitor队列...(" + list.size() + ")");
			mgr.getMonitorQueue().setList(list);
		}
		om.del(SAVE_NAME_MONITOR);
		
		list = (LinkedBlockingDeque<Serializable>)om.read(SAVE_NAME_OTHER);
		if(validList(list)) {
			log.info("-读取other队列...(" + list.size() + ")");
			mgr.getOtherQueue().setList(list);
		}
		om.del(SAVE_NAME_OTHER);
		log.info("... ok");
	}
	
	private boolean validList(Queue<Serializable> list){
		if(list != null && list.size() != 0) {
			return true;
		}
		return false;
	}

	public void onExit() {
		log.info("... 停止所有队列");
		mgr.pauseQueue();
		
		log.info("... 开始储存未执行完成的请求");
		// list is stored; items in tail are appended to the disk batches in the queue's own file,
		// read back after the restored list at the next start.
		Queue<Serializable> list = mgr.inQueue.getList();
		if(this.validList(list)) {
			log.info("-记录in队列...(" + list.size() + ")");
			// The deque itself is serialized, so its order and capacity come back in onInit.
			om.record(list, SAVE_NAME_IN);
		}
		// Runs even when list was empty and not recorded, because tail can hold items while list
		// is empty.
		mgr.inQueue.saveTail();
		
		list = mgr.filterQueue.getList();
		if(this.validList(list)) {
			log.info("-记录filter队列...(" + list.size() + ")");
			om.record(list, SAVE_NAME_FILTER);
		}
		mgr.filterQueue.saveTail();
		
		list = mgr.serviceQueue.getList();
		if(this.validList(list)) {
			log.info("-记录service队列...(" + list.size() + ")");
			om.record(list, SAVE_NAME_SERVICE);
		}
		mgr.serviceQueue.saveTail();
		
		list = mgr.outQueue.getList();
		if(this.validList(list)) {
			log.info("-记录out队列...(" + list.size() + ")");
			om.record(list, SAVE_NAME_OUT);
		}
		mgr.outQueue.saveTail();
		
		list = mgr.monitorQueue.getList();
		if(this.validList(list)) {
			log.info("-记录monitor队列...(" + list.size() + ")");
			om.record(list, SAVE_NAME_MONITOR);
		}
		mgr.monitorQueue.saveTail();
		
		list = mgr.otherQueue.getList();
		if(this.validList(list)) {
			log.info("-记录other队列...(" + list.size() + ")");
			om.record(list, SAVE_NAME_OTHER);
		}
		mgr.otherQueue.saveTail();
		log.info("... Shutdown OK");
	}

}
