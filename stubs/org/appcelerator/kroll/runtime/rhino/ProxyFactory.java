// Stand-in for the host runtime's ProxyFactory: makes script objects of bound proxy classes.
package org.appcelerator.kroll.runtime.rhino;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class ProxyFactory {
	public static Scriptable createRhinoProxy(Context context, Scriptable scope, String name, Object[] args) {
		Class<? extends Proxy> prototypeClass = KrollBindings.getExternalBinding(name);
		if (prototypeClass == null) {
			throw Context.reportRuntimeError("No binding for " + name);
		}
		return KrollBindings.getProxyBinding(context, scope, name, prototypeClass).construct(context, scope, args);
	}
}
