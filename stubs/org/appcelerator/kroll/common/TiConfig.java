// Stand-in for the host runtime's configuration: debug logging is off.
package org.appcelerator.kroll.common;

public class TiConfig {
	public static final boolean LOGD = false;
}
