// Stand-in for the host runtime's KrollBindings: which prototype class serves each Java proxy
// class, and the script constructor made from it.
package org.appcelerator.kroll.runtime.rhino;

import java.util.HashMap;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class KrollBindings {
	private static final HashMap<String, Class<? extends Proxy>> externalBindings = new HashMap<>();
	private static final HashMap<String, Function> proxyBindings = new HashMap<>();

	public static void addExternalBinding(String name, Class<? extends Proxy> prototypeClass) {
		externalBindings.put(name, prototypeClass);
	}

	static Class<? extends Proxy> getExternalBinding(String name) {
		return externalBindings.get(name);
	}

	/** The constructor of the named proxy; its shared prototype is made on the first call. */
	public static Function getProxyBinding(Context context, Scriptable scope, String name, Class<? extends Proxy> prototypeClass) {
		Function binding = proxyBindings.get(name);
		if (binding == null) {
			Proxy prototype;
			try {
				prototype = prototypeClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create " + prototypeClass.getName(), e);
			}
			binding = prototype.exportAsJSClass(prototype.getMaxPrototypeId(), ScriptableObject.getTopLevelScope(scope), false);
			proxyBindings.put(name, binding);
		}
		return binding;
	}
}
