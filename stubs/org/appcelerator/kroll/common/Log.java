// Stand-in for the host runtime's log: lines on stderr.
package org.appcelerator.kroll.common;

public class Log {
	public static void d(String tag, String message) {
		System.err.println("D/" + tag + ": " + message);
	}

	public static void e(String tag, String message) {
		System.err.println("E/" + tag + ": " + message);
	}
}
