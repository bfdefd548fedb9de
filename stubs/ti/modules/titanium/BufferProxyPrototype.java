// Stand-in for the host runtime's script side of BufferProxy: `length` (read and write),
// `toString()` and `toBlob()`.
package ti.modules.titanium;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxyPrototype;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class BufferProxyPrototype extends KrollProxyPrototype {
	private static final String CLASS_TAG = "BufferProxy";
	private static final int Id_constructor = 1, Id_toString = 2, Id_toBlob = 3;
	private static final int Id_length = 1;
	private static BufferProxyPrototype bufferProxyPrototype;

	public BufferProxyPrototype() {
		if (bufferProxyPrototype == null && getClass().equals(BufferProxyPrototype.class)) {
			bufferProxyPrototype = this;
		}
	}

	@Override
	public Scriptable getPrototype() {
		return this == bufferProxyPrototype ? KrollProxyPrototype.getProxyPrototype() : bufferProxyPrototype;
	}

	@Override
	protected Class<? extends Proxy> getParent() {
		return KrollProxyPrototype.class;
	}

	@Override
	protected KrollProxySupport createProxy(String creationUrl, Object[] args) {
		return KrollProxy.createProxy(BufferProxy.class, getRhinoObject(), args, creationUrl);
	}

	@Override
	protected int getMaxPrototypeId() {
		return Id_toBlob;
	}

	@Override
	protected int findPrototypeId(String s) {
		// Only these names are prototype methods in this stub; Titanium's Buffer also offers
		// append, insert, copy, clone, fill, clear and release.
		switch (s) {
			case "constructor": return Id_constructor;
			case "toString": return Id_toString;
			case "toBlob": return Id_toBlob;
		}
		return 0;
	}

	@Override
	protected void initPrototypeId(int id) {
		String[] names = { null, "constructor", "toString", "toBlob" };
		initPrototypeMethod(CLASS_TAG, id, names[id], id == Id_constructor ? 1 : 0);
	}

	@Override
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}
		if (f.methodId() == Id_constructor) {
			return jsConstructor(scope, args);
		}
		BufferProxy buffer = (BufferProxy) TypeConverter.jsObjectToJavaObject(thisObj, scope);
		if (f.methodId() == Id_toString) {
			return buffer.toString();
		}
		return Context.javaToJS(buffer.toBlob(), scope);
	}

	@Override
	protected int getMaxInstanceId() {
		return Id_length;
	}

	@Override
	protected int findInstanceIdInfo(String s) {
		// Only `length` is an instance property here; Titanium's Buffer also exposes `value`,
		// `type` and `byteOrder`.
		return "length".equals(s) ? instanceIdInfo(ScriptableObject.PERMANENT, Id_length) : 0;
	}

	@Override
	protected String getInstanceIdName(int id) {
		return "length";
	}

	@Override
	protected Object getInstanceIdValue(int id, Scriptable start) {
		return ((BufferProxy) getProxy()).getLength();
	}

	@Override
	protected void setInstanceIdValue(int id, Scriptable start, Object value) {
		((BufferProxy) getProxy()).setLength(TypeConverter.jsObjectToJavaInt(value, start));
	}

	@Override
	public String getClassName() {
		return CLASS_TAG;
	}
}
