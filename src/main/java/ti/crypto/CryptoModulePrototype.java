/*
 * Exposes the crypto module to the Rhino JavaScript engine. The constructor registers the first
 * direct instance as the shared prototype and defines the module's constants. findPrototypeId and
 * initPrototypeId map method names to ids, and execIdCall dispatches calls to encodeData,
 * decodeData, or a new CryptorProxy. encodeData and decodeData unwrap the calling object's
 * CryptoModule proxy, convert the first JavaScript argument to a HashMap and forward it. The
 * Cryptor instance property is lazily bound and cached on the nearest CryptoModulePrototype in the
 * prototype chain. dispose() clears the shared prototype so that a later construction can register
 * again.
 */
package ti.crypto;

import org.appcelerator.kroll.KrollModulePrototype;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.KrollBindings;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.ProxyFactory;
import org.appcelerator.kroll.runtime.rhino.RhinoRuntime;
import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class CryptoModulePrototype extends KrollModulePrototype {
	private static final boolean DBG = TiConfig.LOGD;
	private static final String TAG = "CryptoModulePrototype";
	private static final String CLASS_TAG = "CryptoModule";
	/**
	 * Shared prototype, set only by the first direct instance while the slot is empty;
	 * getPrototype and getProxyPrototype read it.
	 */
	private static CryptoModulePrototype cryptoModulePrototype;

	public static CryptoModulePrototype getProxyPrototype() {
		return cryptoModulePrototype;
	}

	/**
	 * After this, getProxyPrototype returns null until another direct instance is constructed and
	 * takes the slot.
	 */
	public static void dispose() {
		if (DBG) {
			Log.d(TAG, "dispose()");
		}
	
		cryptoModulePrototype = null;
	}

	public CryptoModulePrototype() {
		// The exact-class test keeps subclass instances from claiming the shared slot, so only a
		// plain CryptoModulePrototype is registered.
		if (cryptoModulePrototype == null && this.getClass().equals(CryptoModulePrototype.class)) {
			cryptoModulePrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(getClass());
		}
		
		isModule = true;
		
		// Define our constants
		putConst("KEYSIZE_MINRC2", this, 1);
		putConst("BLOCKSIZE_DES", this, 8);
		putConst("KEYSIZE_MINCAST", this, 5);
		putConst("KEYSIZE_DES", this, 8);
		putConst("BLOCKSIZE_RC2", this, 8);
		putConst("ALGORITHM_RC2", this, 5);
		putConst("ALGORITHM_RC4", this, 4);
		putConst("BLOCKSIZE_CAST", this, 8);
		putConst("TYPE_BLOB", this, "blob");
		putConst("KEYSIZE_AES128", this, 16);
		putConst("ALGORITHM_3DES", this, 2);
		putConst("STATUS_BUFFERTOOSMALL", this, -4301);
		putConst("OPTION_PKCS7PADDING", this, 1);
		putConst("STATUS_UNIMPLEMENTED", this, -4305);
		putConst("KEYSIZE_MAXRC2", this, 128);
		putConst("BLOCKSIZE_AES128", this, 16);
		putConst("KEYSIZE_MAXRC4", this, 512);
		putConst("OPTION_ECBMODE", this, 2);
		putConst("STATUS_ALIGNMENTERROR", this, -4303);
		putConst("TYPE_BASE64STRING", this, "base64string");
		putConst("KEYSIZE_MINRC4", this, 1);
		putConst("STATUS_SUCCESS", this, 0);
		putConst("ALGORITHM_AES128", this, 0);
		putConst("KEYSIZE_3DES", this, 24);
		putConst("ALGORITHM_DES", this, 1);
		putConst("STATUS_DECODEERROR", this, -4304);
		putConst("DECRYPT", this, 1);
		putConst("ENCRYPT", this, 0);
		putConst("TYPE_HEXSTRING", this, "hexstring");
		putConst("STATUS_ERROR", this, -1);
		putConst("BLOCKSIZE_3DES", this, 8);
		putConst("KEYSIZE_AES192", this, 24);
		putConst("ALGORITHM_CAST", this, 3);
		putConst("KEYSIZE_MAXCAST", this, 16);
		putConst("STATUS_PARAMERROR", this, -4300);
		putConst("STATUS_MEMORYFAILURE", this, -4302);
		putConst("KEYSIZE_AES256", this, 32);
	}

	// Override getPrototype to return KrollModulePrototype for this class only.
	@Override
	public Scriptable getPrototype() {
		// The shared prototype chains to the base module prototype, and every other instance
		// chains to the shared one. A lookup on a module object therefore goes from the instance
		// to the shared CryptoModulePrototype and then to KrollModulePrototype.
		if (this == cryptoModulePrototype) {
			return KrollModulePrototype.getProxyPrototype();
		} else {
			return cryptoModulePrototype;
		}
	}

	@Override
	protected Class<? extends Proxy> getParent() {
		return KrollModulePrototype.class;
	}

	@Override
	protected KrollProxySupport createProxy(String creationUrl, Object[] args) {
		// The backing Java object is a CryptoModule bound to this Rhino object, which is what
		// encodeData and decodeData later unwrap.
		return KrollProxy.createProxy(CryptoModule.class, getRhinoObject(), args, creationUrl);
	}

	public Object encodeData(Context context, Scriptable js, Object[] args) {
		if (DBG) {
			Log.d(TAG, "encodeData()");
		}

		try {
			// If js is not a Proxy or wraps another type, the cast throws, and the catch below
			// turns it into a script error.
			CryptoModule proxy = (CryptoModule)((Proxy) js).getProxy();
			
			// Only the first argument is read; any extra arguments are ignored.
			if (args.length < 1) {
				throw new IllegalArgumentException("encodeData: Invalid number of arguments. Expected 1 but got " + args.length);
			}


			java.util.HashMap params =
					(java.util.HashMap) TypeConverter.jsObjectToJavaObject(args[0], js);

			// The int result is boxed so that Rhino receives it as a JavaScript number.
			return Integer.valueOf(proxy.encodeData(params));
		} catch (Throwable t) {
			// Rethrows the failure to script as a JavaScript exception; the return that follows
			// only satisfies the compiler.
			Context.throwAsScriptRuntimeEx(t);
			return Undefined.instance;
		}
	}

	public Object decodeData(Context context, Scriptable js, Object[] args) {
		if (DBG) {
			Log.d(TAG, "decodeData()");
		}

		try {
			CryptoModule proxy = (CryptoModule)((Proxy) js).getProxy();
			
			if (args.length < 1) {
				throw new IllegalArgumentException("decodeData: Invalid number of arguments. Expected 1 but got " + args.length);
			}


			java.util.HashMap params =
					(java.util.HashMap) TypeConverter.jsObjectToJavaObject(args[0], js);

			// Unlike encodeData, the result is passed back as returned, with no boxing.
			return proxy.decodeData(params);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
			return Undefined.instance;
		}
	}



	@Override
	protected int getMaxPrototypeId() {
		// Ids run from 1 to 4, so this bounds the table the base class builds.
		return Id_createCryptor;
	}

	@Override
	protected int findPrototypeId(String s) {
		int id = 0;
		String X = null;
		int c;
		int s_length = s.length();
		// Names are sorted by length and then by first character. For example, "encodeData" has
		// length 10 and starts with 'e', so it gets Id_encodeData. The check below still has to
		// confirm the full string, so "encodeDatx" ends with 0.
		if (s_length == 10) {
			c = s.charAt(0);
			if (c == 'd') {
				X = "decodeData";
				id = Id_decodeData;
			} else if (c == 'e') {
				X = "encodeData";
				id = Id_encodeData;
			}
		} else if (s_length == 11) {
			X = "constructor";
			id = Id_constructor;
		} else if (s_length == 13) {
			X = "createCryptor";
			id = Id_createCryptor;
		}
		// The identity test skips equals for interned literals; a same-length non-matching name
		// resets id to 0, meaning unknown.
		if (X != null && X != s && !X.equals(s)) {
			id = 0;
		}
		return id;
	}

	@Override
	protected void initPrototypeId(int id) {
		String s;
		int arity;
		// The arity becomes the JavaScript function's declared length; ids this class does not own
		// fall to the superclass.
		switch (id) {
			case Id_constructor: {
				arity = 0;
				s = "constructor";
				break;
			}
			case Id_encodeData: {
				arity = 1;
				s = "encodeData";
				break;
			}
			case Id_decodeData: {
				arity = 1;
				s = "decodeData";
				break;
			}
			case Id_createCryptor: {
				arity = 1;
				s = "createCryptor";
				break;
			}
			default: {
				super.initPrototypeId(id);
				return;
			}
		}
		initPrototypeMethod(CLASS_TAG, id, s, arity);
	}

	@Override
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		// Functions tagged by another class belong to inherited methods and go to the superclass.
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}
		// A call made on an object that inherits from this prototype is moved up to the nearest
		// CryptoModulePrototype, or to null if there is none.
		while (thisObj != null && !(thisObj instanceof CryptoModulePrototype)) {
			thisObj = thisObj.getPrototype();
		}
		int id = f.methodId();
		switch (id) {
			case Id_constructor: {
				return jsConstructor(scope, args);
			}
			case Id_encodeData: {
				return encodeData(cx, thisObj, args);
			}
			case Id_decodeData: {
				return decodeData(cx, thisObj, args);
			}
			
			// Method with proxy: createCryptor
			case Id_createCryptor: {
				// createCryptor does not reach CryptoModule; all arguments go to the factory to
				// build a new CryptorProxy.
				return ProxyFactory.createRhinoProxy(cx, scope, "ti.crypto.CryptorProxy", args);
			}
			default: {
				throw new IllegalArgumentException(String.valueOf(id));
			}
		}
	}

	//
	//  Lazy-loaded references to instances (proxy, module, or prototype (N/A: Api))
	//

	private Object API_Cryptor = null;
	


	//
	//  Internal ids for each reference
	//

	private static final int
		Id_constructor = 1,
			Id_encodeData = 2,
			Id_decodeData = 3,
			Id_createCryptor = 4;
	/**
	 * The highest prototype id.
	 */
	public static final int
			MAX_PROTOTYPE_ID = Id_createCryptor;

	//
	//  Internal ids for each reference
	//

	private static final int ISTART = 0,
			Id_Cryptor = ISTART + 1;
	/**
	 * There is one instance property, so the maximum id is 1.
	 */
	public static final int
			MAX_INSTANCE_ID = Id_Cryptor;

	//
	//  Methods for managing instance fields
	//

	@Override
	protected int getMaxInstanceId() {
		return MAX_INSTANCE_ID;
	}

	@Override
	protected int findInstanceIdInfo(String s) {
		int id = 0;
		String X = null;
		int s_length = s.length();
		// "Cryptor" is the only name of length 7; PERMANENT stops scripts from deleting the
		// property.
		if (s_length == 7) {
			X = "Cryptor";
			id = Id_Cryptor;
		}
		if (X != null && X != s && !X.equals(s)) {
			id = 0;
		}
		// Returning 0 reports that the name is not an instance property of this class.
		if (id == 0)
			return id;
		
		return instanceIdInfo(ScriptableObject.PERMANENT, id);
	}

	@Override
	protected String getInstanceIdName(int id) {
		switch (id) {
			case Id_Cryptor:
				return "Cryptor";
		}
		// Any id other than Id_Cryptor is rejected.
		throw new IllegalArgumentException(String.valueOf(id));
	}

	@Override
	protected Object getInstanceIdValue(int id, Scriptable start) {
		CryptoModulePrototype realThis = this;
		// The search makes the cache belong to the nearest prototype; if none is found, this
		// object is used.
		while (start != null && !(start instanceof CryptoModulePrototype)) {
			start = start.getPrototype();
		}
		if (start instanceof CryptoModulePrototype) {
			realThis = (CryptoModulePrototype) start;
		}
		switch (id) {
			case Id_Cryptor: {
				
				// The field is cached on the prototype found by searching
				// up the prototype chain from the accessing object
				
				if (realThis.API_Cryptor == null) {
					// The binding is built once, on first read, against the global scope, and
					// later reads return the cached object.
					Context context = Context.getCurrentContext();
					Scriptable scope = RhinoRuntime.getGlobalScope();
					realThis.API_Cryptor = KrollBindings.getProxyBinding(context, scope, "ti.crypto.CryptorProxy", CryptorProxyPrototype.class);
				}
				
				return realThis.API_Cryptor;
			}
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}

	@Override
	protected void setInstanceIdValue(int id, Scriptable start, Object value) {
		Scriptable origStart = start;
		CryptoModulePrototype realThis = this;
		// origStart is kept so that a non-proxy value is defined on the object the script actually
		// assigned to.
		while (start != null && !(start instanceof CryptoModulePrototype)) {
			start = start.getPrototype();
		}
		if (start instanceof CryptoModulePrototype) {
			realThis = (CryptoModulePrototype) start;
		}
		switch (id) {
			case Id_Cryptor: {
				// A Proxy value replaces the cached binding. Any other value becomes an ordinary
				// property with no attribute flags, leaving the cache untouched.
				if (value instanceof Proxy) {
					realThis.API_Cryptor = value;
				} else {
					defineProperty(origStart, "Cryptor", value, 0);
				}
				return;
			}
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}

	@Override
	public String getClassName() {
		// Matches the tag given to the prototype methods, which execIdCall checks with hasTag.
		return CLASS_TAG;
	}
	
}
