/*
 * Swaps System.out and System.err for proxy streams. Each print(String) and println(String) text
 * goes both to the original stream and to a log4j logger: StdOut at info level or StdErr at error
 * level. reset puts back the streams captured when the class was loaded.
 */
package com.dallanex.platform2.util;

import java.io.PrintStream;

import org.apache.log4j.Logger;

public class RedirectStdOut {
	private static Logger stdout = Logger.getLogger("StdOut");
	private static Logger stderr = Logger.getLogger("StdErr");
	// original streams, kept so reset() can restore them
	private static final PrintStream realOut = System.out;
	private static final PrintStream realErr = System.err;
	public RedirectStdOut() {
	}

	public static void redirect() {
		// Wraps whatever stream is current, so calling redirect twice without reset stacks two
		// proxies and each message is logged twice.
		System.setOut(createStdProxy(System.out, false));
	    System.setErr(createStdProxy(System.err, true));
	}
	public static void reset() {
		System.setOut(realOut);
		System.setErr(realErr);
	}
	public static PrintStream createStdProxy(final PrintStream realStream,
										final boolean isErr) {

		PrintStream ps = new PrintStream( realStream ) {
	         @Override
			public void print(String msg) {
	            logIt(realStream, isErr, msg);
	        }

	        @Override
			public void println(String msg) {
	            logIt(realStream, isErr, msg);
	        }
	    };
	    return ps;
	}
	public static void logIt(PrintStream realStream, boolean isErr, String msg) {
		realStream.print(msg);
		if (isErr) {
			stderr.error(msg);
		}else{
			stdout.info(msg);
		}
	}

	
}
