// Stand-in for the host runtime's KrollProxyPrototype: the base of the script side of proxies.
package org.appcelerator.kroll;

import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.RhinoRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public abstract class KrollProxyPrototype extends Proxy {
	/** The prototype that the shared prototype of each proxy class chains to. */
	public static Scriptable getProxyPrototype() {
		// The stand-in's base proxy has no script members of its own, so this is Object.prototype.
		return ScriptableObject.getObjectPrototype(RhinoRuntime.getGlobalScope());
	}
}
