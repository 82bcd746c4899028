/*
 * Stand-in for the com.bs2 utility library, which no registry serves:
 * only the members this project calls.
 */
package com.bs2.core;

import java.io.Closeable;
import java.io.IOException;

public class Util {
	/** Closes quietly; null is ignored. */
	public static void close(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			// ignored: the caller is done with the stream
		}
	}

	public static void sleepSec(int sec) {
		try {
			Thread.sleep(sec * 1000L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
