// Stand-in for the host runtime's TypeConverter: script values to Java values.
package org.appcelerator.kroll.runtime.rhino;

import java.util.HashMap;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

public class TypeConverter {
	/**
	 * A proxy's script object gives its Java proxy, a wrapped Java object the object itself, any
	 * other script object a HashMap of its converted properties, and undefined null.
	 */
	public static Object jsObjectToJavaObject(Object value, Scriptable scope) {
		if (value instanceof Proxy) {
			return ((Proxy) value).getProxy();
		}
		if (value instanceof Wrapper) {
			return ((Wrapper) value).unwrap();
		}
		// A script array also lands here and becomes a HashMap keyed by index, whereas Titanium's
		// converter gives an Object array.
		if (value instanceof Scriptable) {
			Scriptable object = (Scriptable) value;
			HashMap<String, Object> map = new HashMap<>();
			for (Object id : object.getIds()) {
				String name = id.toString();
				map.put(name, jsObjectToJavaObject(object.get(name, object), scope));
			}
			return map;
		}
		if (value instanceof CharSequence) {
			return value.toString();
		}
		return value == Undefined.instance ? null : value;
	}

	public static int jsObjectToJavaInt(Object value, Scriptable scope) {
		return (int) Context.toNumber(value);
	}

	public static boolean jsObjectToJavaBoolean(Object value, Scriptable scope) {
		return Context.toBoolean(value);
	}
}
