// Stand-in for the host runtime's Proxy: the script side of a Java proxy, and the base of every
// prototype class.
package org.appcelerator.kroll.runtime.rhino;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxySupport;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public abstract class Proxy extends IdScriptableObject {
	protected boolean isModule;
	private KrollProxySupport proxy;

	public KrollProxySupport getProxy() {
		return proxy;
	}

	public Scriptable getRhinoObject() {
		return this;
	}

	protected abstract int getMaxPrototypeId();

	protected abstract Class<? extends Proxy> getParent();

	/** Makes the Java proxy of a new script object, from the constructor's arguments. */
	protected abstract KrollProxySupport createProxy(String creationUrl, Object[] args);

	protected abstract Object getInstanceIdValue(int id, Scriptable start);

	protected abstract void setInstanceIdValue(int id, Scriptable start, Object value);

	// Rhino asks for an instance id's value on the object that holds the id, so that object is
	// the start of the lookup.
	@Override
	protected Object getInstanceIdValue(int id) {
		return getInstanceIdValue(id, this);
	}

	@Override
	protected void setInstanceIdValue(int id, Object value) {
		setInstanceIdValue(id, this, value);
	}

	/** A new script object of this prototype's class, with its Java proxy. */
	protected Object jsConstructor(Scriptable scope, Object[] args) {
		Proxy object;
		try {
			object = getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + getClass().getName(), e);
		}
		object.setParentScope(ScriptableObject.getTopLevelScope(scope));
		object.proxy = object.createProxy(null, args);
		return object;
	}

	public Object getProperty(String name) {
		Object value = proxy.getProperty(name);
		return value instanceof KrollProxy ? ((KrollProxy) value).getRhinoObject() : value;
	}

	public void setProperty(String name, Object value) {
		proxy.setProperty(name, TypeConverter.jsObjectToJavaObject(value, this));
	}

	public void onPropertyChanged(String name, Object value) {
		proxy.onPropertyChanged(name, TypeConverter.jsObjectToJavaObject(value, this));
	}
}
