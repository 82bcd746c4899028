/*
 * Adapts a collection to the older Enumeration interface.
 */
package com.dallanex.platform2.util;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * 将集合包装为Enumeration。
 */
public class Enumerator implements Enumeration {
	private Iterator iterator;

	public Enumerator(Collection collection) {
		// The iterator is taken once, here, so each Enumerator walks the collection a single time.
		this.iterator = collection.iterator();
	}

	public boolean hasMoreElements() {
		return iterator.hasNext();
	}

	public Object nextElement() {
		return iterator.next();
	}
}
