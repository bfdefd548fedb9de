// Stand-in for the host runtime's KrollProxy: the Java half of a script object, which holds its
// properties.
package org.appcelerator.kroll;

import java.util.HashMap;

import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.mozilla.javascript.Scriptable;

public class KrollProxy implements KrollProxySupport {
	private final HashMap<String, Object> properties = new HashMap<>();
	private Scriptable rhinoObject;

	/**
	 * Makes a proxy of the given class for its script object. The entries of a creation dict, the
	 * first argument, become its properties.
	 */
	public static <T extends KrollProxy> T createProxy(Class<T> proxyClass, Object rhinoObject, Object[] args, String creationUrl) {
		T proxy;
		try {
			proxy = proxyClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + proxyClass.getName(), e);
		}
		((KrollProxy) proxy).rhinoObject = (Scriptable) rhinoObject;
		Object dict = args.length > 0 ? TypeConverter.jsObjectToJavaObject(args[0], (Scriptable) rhinoObject) : null;
		if (dict instanceof HashMap) {
			proxy.handleCreationDict((HashMap<?, ?>) dict);
		}
		return proxy;
	}

	protected void handleCreationDict(HashMap<?, ?> dict) {
		dict.forEach((name, value) -> properties.put((String) name, value));
	}

	public Scriptable getRhinoObject() {
		return rhinoObject;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	/** Called after a script has set a property. */
	public void onPropertyChanged(String name, Object value) {
	}
}
