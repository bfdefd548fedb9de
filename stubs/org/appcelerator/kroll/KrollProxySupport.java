// Stand-in for the host runtime: what a script object's Java half offers to its script side.
package org.appcelerator.kroll;

public interface KrollProxySupport {
	Object getProperty(String name);

	void setProperty(String name, Object value);

	void onPropertyChanged(String name, Object value);
}
