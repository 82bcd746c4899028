/*
 * Pairs a HashMap with a LinkedList of KNode entries, each holding a key's string form and the
 * time of its last put, so the oldest key sits at the head. put moves a key to the tail with a
 * fresh time, remove drops it from both structures, and removeTimeout takes out the head only when
 * it is older than the given milliseconds. Only put adds list nodes, so keys added through putAll
 * never come out of removeTimeout. Every method that touches the map or list directly is
 * synchronized on the instance.
 */
package com.dallanex.platform2.manager;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class FifoMap implements FifoMapInf {
	private static final long serialVersionUID = 6950642037639587728L;

	private Map m_map = null;

	private LinkedList m_list = null;

	private String m_info = null;

	public Map getMap() {
		return m_map;
	}

	public List getList() {
		return m_list;
	}

	public String getInfo() {
		return m_info;
	}

	public FifoMap() {
		m_map = new HashMap();
		m_list = new LinkedList();
		m_info = "FifoMap";
	}

	/**
	 * Equality uses only the key string, so a list remove finds a node whatever its time. Two keys
	 * with the same toString count as the same node.
	 */
	class KNode implements Serializable {
		public String m_key;

		public long m_time;

		public KNode(Object key) {
			m_key = key.toString();
			m_time = System.currentTimeMillis();
		}

		public String toString() {
			return m_key;
		}

		public boolean equals(Object knode) {
			if (knode == null)
				return false;
			KNode nn = (KNode) knode;
			return this.m_key.equals(nn.m_key);
		}
	}

	public synchronized void clear() {
		m_map.clear();		
	}

	public synchronized void putAll(Map m) {
		m_map.putAll(m);		
	}

	public synchronized Object get(Object k) {		
		return m_map.get(k);
	}

	public synchronized int size() {
		return m_map.size();
	}

	public synchronized Set keySet() {
		return m_map.keySet();
	}

	public synchronized Set entrySet() {
		return m_map.entrySet();
	}

	public synchronized Collection values() {
		return m_map.values();
	}

	public synchronized boolean isEmpty() {
		return m_map.isEmpty();
	}

	public synchronized boolean containsValue(Object v) {
		return m_map.containsValue(v);
	}

	public synchronized boolean containsKey(Object k) {
		return m_map.containsKey(k);
	}

	public synchronized Object put(Object k, Object v) {
		KNode knode = new KNode(k);
		// Removing any existing node before appending keeps one node per key and moves a re-put
		// key to the tail with a new time.
		m_list.remove(knode);
		m_list.add(knode);
		Object old = m_map.put(k, v);		
		return old;
	}

	public synchronized Object remove(Object k) {
		// A null key returns null without touching the map or the list.
		if (k == null)
			return null;		 
		KNode knode = new KNode(k);
        m_list.remove(knode);		
		return m_map.remove(k);		
	}

	public String toString() {
		return "FifoMap." + m_map.size() + "=" + m_list.toString();
	}

	/**
	 * Checks only the head node, under the same lock as put and remove, so the head cannot change
	 * between read and remove. Returns null when empty or the head is still fresh.
	 */
	public synchronized Object removeTimeout(long msec) {
		Object o = null;		
		try{
			o = m_list.getFirst();
		}catch(NoSuchElementException ex){
			return null;
		}
		if(null == o) return null;
		KNode knode = (KNode) o;			
		long t = System.currentTimeMillis();
		// The age must strictly exceed msec. With msec 30000, a head put exactly 30000 ms ago
		// stays and one put 30001 ms ago is removed.
		if (t - knode.m_time > msec) {			
			// The removal uses the stored key string, so the map key must equal its own toString
			// (as String keys do) for the value to be found.
			return remove(knode.m_key);
		}
		return null;		
	}

	public void printInfo(String passby) {
		Object[] items = m_list.toArray();
		StringBuffer sb;
		KNode knode;
		for (int i = 0; i < items.length; i++) {
			knode = (KNode) items[i];			
			sb = new StringBuffer(" ");
			sb.append(" ").append(knode.m_key);
			sb.append(".").append(knode.m_time);
			sb.append("\t=").append(m_map.get(knode.m_key));
		}
	}
}
