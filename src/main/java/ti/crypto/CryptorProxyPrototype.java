/*
 * Exposes the native CryptorProxy object to Rhino JavaScript by mapping script-visible method and
 * property names to small integer ids and then dispatching on those ids. The update, encrypt,
 * decrypt, finish, getOutputLength, reset and release calls unwrap the Java proxy behind the
 * script object, check and convert their arguments, and return the int result boxed as an Integer.
 * Property getters, setters and direct property access all go through getProperty, setProperty and
 * onPropertyChanged on the CryptorProxyPrototype found on the receiver's prototype chain. One
 * instance of the exact class is kept in a static field as the shared prototype, and dispose
 * clears it.
 */
package ti.crypto;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxyPrototype;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class CryptorProxyPrototype extends KrollProxyPrototype
{
	/**
	 * Read once from TiConfig.LOGD when the class loads; it gates the debug log line at the start
	 * of each method.
	 */
	private static final boolean DBG = TiConfig.LOGD;
	private static final String TAG = "CryptorProxyPrototype";
	/**
	 * Tags each function built by initPrototypeId, so execIdCall can tell its own functions from
	 * those of the parent prototype; it is also returned as the script class name.
	 */
	private static final String CLASS_TAG = "CryptorProxy";

	/**
	 * Set by the first constructor call of this exact class and cleared by dispose; getPrototype
	 * uses it to build the prototype chain.
	 */
	private static CryptorProxyPrototype cryptorProxyPrototype;

    public static CryptorProxyPrototype getProxyPrototype() {
        return cryptorProxyPrototype;
    }

    /**
     * Clearing the static lets the next instance of this class become the shared prototype and
     * register itself again.
     */
    public static void dispose()
    {
        if (DBG) {
        	Log.d(TAG, "dispose()");
        }

        cryptorProxyPrototype = null;
    }

    public CryptorProxyPrototype()
    {
		// Only the exact class qualifies, so a subclass instance never becomes the shared
		// prototype; once one is stored, later instances leave it unchanged.
		if (cryptorProxyPrototype == null && this.getClass().equals(CryptorProxyPrototype.class))
        {
        	cryptorProxyPrototype = this;
        	KrollGeneratedBindings.registerUsedPrototypeClass(this.getClass());
        }
    }

    /**
     * The shared instance chains up to the generic Kroll proxy prototype, and every other instance
     * chains to the shared one, so lookups fall through to the methods defined here.
     */
    public Scriptable getPrototype()
    {
		if (this == cryptorProxyPrototype)
        {
            return KrollProxyPrototype.getProxyPrototype();
        }
        else
        {
            return cryptorProxyPrototype;
        }
    }

    protected Class<? extends Proxy> getParent() {
        return KrollProxyPrototype.class;
    }

    /**
     * Builds the Java CryptorProxy that backs a new script object, binding it to this object's
     * Rhino wrapper with the constructor arguments and creation URL.
     */
    protected KrollProxySupport createProxy(String creationUrl, Object[] args)
    {
        return KrollProxy.createProxy(CryptorProxy.class, getRhinoObject(), args, creationUrl);
    }

    /**
     * Script-facing update takes an input buffer plus up to three optional arguments and returns
     * the int from CryptorProxy.update boxed as an Integer.
     */
    public Object update(Context context, Scriptable thisObj, Object[] args) {
    	if (DBG) {
    		Log.d(TAG, "update()");
    	}
        try {
	        // thisObj is whatever execIdCall passed after walking the prototype chain; if it does
	        // not wrap a CryptorProxy the cast throws, and the catch below rethrows that as a
	        // script error.
	        CryptorProxy proxy = (CryptorProxy) ((Proxy) thisObj).getProxy();

	        int numArgs = args.length;
	        if (numArgs < 1) {
	            throw new IllegalArgumentException("update: Invalid number of arguments. Expected 1 but got " + numArgs);
	        }

    		// Null passes this check and reaches CryptorProxy as a null buffer; any other value
    		// that is not a Proxy is logged and rejected.
    		if (!(args[0] instanceof Proxy) && args[0] != null) {
    			String message = "Invalid value, expected type Proxy, got: " + args[0];
    			Log.e(TAG, message);
    			throw new IllegalArgumentException(message);
    		}

	        ti.modules.titanium.BufferProxy arg0 = (ti.modules.titanium.BufferProxy) TypeConverter.jsObjectToJavaObject(args[0], thisObj);
	        // Omitted trailing arguments are filled in, with ints becoming -1 and the output
	        // buffer becoming null. For example, update(buf) calls proxy.update(buf, -1, null,
	        // -1), and update(buf, 8) calls proxy.update(buf, 8, null, -1).
	        int arg1 = numArgs <= 1 ? -1 : TypeConverter.jsObjectToJavaInt(args[1], thisObj);
	        ti.modules.titanium.BufferProxy arg2 = numArgs <= 2 ? null : (ti.modules.titanium.BufferProxy) TypeConverter.jsObjectToJavaObject(args[2], thisObj);
	        int arg3 = numArgs <= 3 ? -1 : TypeConverter.jsObjectToJavaInt(args[3], thisObj);

	        int result = proxy.update(arg0, arg1, arg2, arg3);
	        return Integer.valueOf(result);
        } catch(Throwable t) {
        	// Context.throwAsScriptRuntimeEx always throws, wrapping the Java exception as a
        	// JavaScript error, so the return below is not reached after a failure.
        	Context.throwAsScriptRuntimeEx(t);
        }
		return Undefined.instance;
    }
    /**
     * Requires two arguments: an int converted from args[0], and a second value that must already
     * be a JavaScript Boolean.
     */
    public Object getOutputLength(Context context, Scriptable thisObj, Object[] args) {
    	if (DBG) {
    		Log.d(TAG, "getOutputLength()");
    	}
        try {
	        CryptorProxy proxy = (CryptorProxy) ((Proxy) thisObj).getProxy();

	        int numArgs = args.length;
	        if (numArgs < 2) {
	            throw new IllegalArgumentException("getOutputLength: Invalid number of arguments. Expected 2 but got " + numArgs);
	        }

	        int arg0 = TypeConverter.jsObjectToJavaInt(args[0], thisObj);

    		// The type is checked before conversion, so a value such as 1 or "true" is rejected
    		// instead of being coerced to a boolean.
    		if (!(args[1] instanceof Boolean)) {
    			String message = "Invalid value, expected type Boolean, got: " + args[1];
    			Log.e(TAG, message);
    			throw new IllegalArgumentException(message);
    		}
	        boolean arg1 = TypeConverter.jsObjectToJavaBoolean(args[1], thisObj);

	        int result = proxy.getOutputLength(arg0, arg1);
	        return Integer.valueOf(result);
        } catch(Throwable t) {
        	Context.throwAsScriptRuntimeEx(t);
        }
		return Undefined.instance;
    }
    /**
     * Same shape as update but takes only the output buffer and one optional int, so finish(buf)
     * passes -1 for the missing int.
     */
    public Object finish(Context context, Scriptable thisObj, Object[] args) {
    	if (DBG) {
    		Log.d(TAG, "finish()");
    	}
        try {
	        CryptorProxy proxy = (CryptorProxy) ((Proxy) thisObj).getProxy();

	        int numArgs = args.length;
	        if (numArgs < 1) {
	            throw new IllegalArgumentException("finish: Invalid number of arguments. Expected 1 but got " + numArgs);
	        }

    		if (!(args[0] instanceof Proxy) && args[0] != null) {
    			String message = "Invalid value, expected type Proxy, got: " + args[0];
    			Log.e(TAG, message);
    			throw new IllegalArgumentException(message);
    		}

	        ti.modules.titanium.BufferProxy arg0 = (ti.modules.titanium.BufferProxy) TypeConverter.jsObjectToJavaObject(args[0], thisObj);
	        int arg1 = numArgs <= 1 ? -1 : TypeConverter.jsObjectToJavaInt(args[1], thisObj);

	        int result = proxy.finish(arg0, arg1);
	        return Integer.valueOf(result);
        } catch(Throwable t) {
        	Context.throwAsScriptRuntimeEx(t);
        }
		return Undefined.instance;
    }
    /**
     * Argument handling is the same as in update, including the -1 and null defaults; only the
     * CryptorProxy method called differs.
     */
    public Object decrypt(Context context, Scriptable thisObj, Object[] args) {
    	if (DBG) {
    		Log.d(TAG, "decrypt()");
    	}
        try {
	        CryptorProxy proxy = (CryptorProxy) ((Proxy) thisObj).getProxy();

	        int numArgs = args.length;
	        if (numArgs < 1) {
	            throw new IllegalArgumentException("decrypt: Invalid number of arguments. Expected 1 but got " + numArgs);
	        }

    		if (!(args[0] instanceof Proxy) && args[0] != null) {
    			String message = "Invalid value, expected type Proxy, got: " + args[0];
    			Log.e(TAG, message);
    			throw new IllegalArgumentException(message);
    		}

	        ti.modules.titanium.BufferProxy arg0 = (ti.modules.titanium.BufferProxy) TypeConverter.jsObjectToJavaObject(args[0], thisObj);
	        int arg1 = numArgs <= 1 ? -1 : TypeConverter.jsObjectToJavaInt(args[1], thisObj);
	        ti.modules.titanium.BufferProxy arg2 = numArgs <= 2 ? null : (ti.modules.titanium.BufferProxy) TypeConverter.jsObjectToJavaObject(args[2], thisObj);
	        int arg3 = numArgs <= 3 ? -1 : TypeConverter.jsObjectToJavaInt(args[3], thisObj);

	        int result = proxy.decrypt(arg0, arg1, arg2, arg3);
	        return Integer.valueOf(result);
        } catch(Throwable t) {
        	Context.throwAsScriptRuntimeEx(t);
        }
		return Undefined.instance;
    }
    /**
     * Same argument rules as update, with the four values passed in order to CryptorProxy.encrypt.
     */
    public Object encrypt(Context context, Scriptable thisObj, Object[] args) {
    	if (DBG) {
    		Log.d(TAG, "encrypt()");
    	}
        try {
	        CryptorProxy proxy = (CryptorProxy) ((Proxy) thisObj).getProxy();

	        int numArgs = args.length;
	        if (numArgs < 1) {
	            throw new IllegalArgumentException("encrypt: Invalid number of arguments. Expected 1 but got " + numArgs);
	        }

    		if (!(args[0] instanceof Proxy) && args[0] != null) {
    			String message = "Invalid value, expected type Proxy, got: " + args[0];
    			Log.e(TAG, message);
    			throw new IllegalArgumentException(message);
    		}

	        ti.modules.titanium.BufferProxy arg0 = (ti.modules.titanium.BufferProxy) TypeConverter.jsObjectToJavaObject(args[0], thisObj);
	        int arg1 = numArgs <= 1 ? -1 : TypeConverter.jsObjectToJavaInt(args[1], thisObj);
	        ti.modules.titanium.BufferProxy arg2 = numArgs <= 2 ? null : (ti.modules.titanium.BufferProxy) TypeConverter.jsObjectToJavaObject(args[2], thisObj);
	        int arg3 = numArgs <= 3 ? -1 : TypeConverter.jsObjectToJavaInt(args[3], thisObj);

	        int result = proxy.encrypt(arg0, arg1, arg2, arg3);
	        return Integer.valueOf(result);
        } catch(Throwable t) {
        	Context.throwAsScriptRuntimeEx(t);
        }
		return Undefined.instance;
    }
    public Object reset(Context context, Scriptable thisObj, Object[] args) {
    	if (DBG) {
    		Log.d(TAG, "reset()");
    	}
        try {
	        CryptorProxy proxy = (CryptorProxy) ((Proxy) thisObj).getProxy();

	        // The buffer is optional and is checked only by the cast: reset() passes null, and a
	        // value that is not a buffer fails the cast and surfaces as a script error.
	        ti.modules.titanium.BufferProxy arg0 = (args.length <= 0 ? null : (ti.modules.titanium.BufferProxy) TypeConverter.jsObjectToJavaObject(args[0], thisObj));

	        int result = proxy.reset(arg0);
	        return Integer.valueOf(result);
        } catch(Throwable t) {
        	Context.throwAsScriptRuntimeEx(t);
        }
		return Undefined.instance;
    }
    public Object release(Context context, Scriptable thisObj, Object[] args) {
    	if (DBG) {
    		Log.d(TAG, "release()");
    	}
        try {
	        CryptorProxy proxy = (CryptorProxy) ((Proxy) thisObj).getProxy();

	        // The script name release maps to the Java method _release.
	        int result = proxy._release();
	        return Integer.valueOf(result);
        } catch(Throwable t) {
        	Context.throwAsScriptRuntimeEx(t);
        }
		return Undefined.instance;
    }

    /**
     * Bounds the id range the runtime sets aside for these methods, so it must equal the highest
     * method id declared below.
     */
    @Override
    protected int getMaxPrototypeId() {
        return MAX_PROTOTYPE_ID;
    }
    /**
     * Maps a method name to its prototype id by switching first on length and then on one
     * distinguishing character, then confirming the full name. For example, "getOperation" has
     * length 12, starts with 'g' and has 'n' at index 11, which gives Id_getOperation (4), while
     * "getAlgorithm" has 'm' there instead. Names not defined here return 0.
     */
    @Override
    protected int findPrototypeId(String s) {
    	int id = 0;
        String X = null;
        int c;
        switch (s.length()) {
	        case 5: X="reset";id=Id_reset; break;
	        case 6:
		    	switch (s.charAt(0)) {
			        case 'f': X="finish";id=Id_finish; break;
			        case 'g': X="getKey";id=Id_getKey; break;
			        case 's': X="setKey";id=Id_setKey; break;
			        case 'u': X="update";id=Id_update; break;
		    	}
	    		break;
	        case 7:
	        	c=s.charAt(0);
	            if (c=='d') { X="decrypt";id=Id_decrypt; }
	            else if (c=='e') { X="encrypt";id=Id_encrypt; }
	            else if (c=='r') { X="release";id=Id_release; }
	        	break;
	        case 10:
	        	c=s.charAt(0);
	            if (c=='g') { X="getOptions";id=Id_getOptions; }
	            else if (c=='s') { X="setOptions";id=Id_setOptions; }
	        	break;
	        case 11: X="constructor";id=Id_constructor; break;
	        case 12:
	        	c=s.charAt(0);
	        	if (c == 'g') {
		        	// Index 11 is the last character, and it is the only position where the
		        	// Algorithm and Operation names differ.
		        	c=s.charAt(11);
		            if (c=='m') { X="getAlgorithm";id=Id_getAlgorithm; }
		            else if (c=='n') { X="getOperation";id=Id_getOperation; }
	        	} else if (c == 's') {
		        	c=s.charAt(11);
		            if (c=='m') { X="setAlgorithm";id=Id_setAlgorithm; }
		            else if (c=='n') { X="setOperation";id=Id_setOperation; }
	        	}
	    		break;
	        case 15:
	        	c=s.charAt(0);
	        	if (c == 'g') {
		            // Index 14 is the last character: 'h' ends getOutputLength and 'r' ends
		            // getResizeBuffer.
		            c=s.charAt(14);
		            if (c=='h') { X="getOutputLength";id=Id_getOutputLength; }
		            else if (c=='r') { X="getResizeBuffer";id=Id_getResizeBuffer; }
	        	} else if (c == 's') {
		            // setResizeBuffer is the only 15-character name starting with 's', so no
		            // further character is checked here; the full comparison below still rejects
		            // any other string.
		            X="setResizeBuffer";id=Id_setResizeBuffer;
	        	}
	    		break;
	        case 23:
		    	switch (s.charAt(0)) {
			        case 'g': X="getInitializationVector";id=Id_getInitializationVector; break;
			        case 's': X="setInitializationVector";id=Id_setInitializationVector; break;
		    	}
	    		break;
        }
        // The switch only guesses from the length and one or two characters, so the candidate must
        // match exactly. For example, "rezet" has length 5 and picks "reset", but it fails equals
        // and yields 0. The reference comparison skips equals when the same String object was
        // passed.
        if (X!=null && X!=s && !X.equals(s)) id = 0;
        return id;
    }

    /**
     * Creates the function object for each id with its declared arity, which becomes the
     * function's length; ids not handled here go to the parent, so inherited methods still get
     * built.
     */
    @Override
    protected void initPrototypeId(int id)
    {
        String methodName;
        int arity;
        switch (id) {
            case Id_constructor:                methodName = "constructor";                arity = 0; break;
            case Id_getResizeBuffer:            methodName = "getResizeBuffer";            arity = 0; break;
            case Id_setResizeBuffer:            methodName = "setResizeBuffer";            arity = 1; break;
            case Id_getOperation:               methodName = "getOperation";               arity = 0; break;
            case Id_setOperation:               methodName = "setOperation";               arity = 1; break;
            case Id_getAlgorithm:               methodName = "getAlgorithm";               arity = 0; break;
            case Id_setAlgorithm:               methodName = "setAlgorithm";               arity = 1; break;
            case Id_getOptions:                 methodName = "getOptions";                 arity = 0; break;
            case Id_setOptions:                 methodName = "setOptions";                 arity = 1; break;
            case Id_getKey:                     methodName = "getKey";                     arity = 0; break;
            case Id_setKey:                     methodName = "setKey";                     arity = 1; break;
            case Id_getInitializationVector:    methodName = "getInitializationVector";    arity = 0; break;
            case Id_setInitializationVector:    methodName = "setInitializationVector";    arity = 1; break;
            case Id_update:                     methodName = "update";                     arity = 4; break;
            case Id_getOutputLength:            methodName = "getOutputLength";            arity = 2; break;
            case Id_finish:                     methodName = "finish";                     arity = 2; break;
            case Id_decrypt:                    methodName = "decrypt";                    arity = 4; break;
            case Id_encrypt:                    methodName = "encrypt";                    arity = 4; break;
            case Id_reset:                      methodName = "reset";                      arity = 1; break;
            case Id_release:                    methodName = "release";                    arity = 0; break;
            default:
                super.initPrototypeId(id);
                return;
        }
        // Tagging with CLASS_TAG is what lets execIdCall route calls on these functions back to
        // this class.
        initPrototypeMethod(CLASS_TAG, id, methodName, arity);
    }

    /**
     * Single entry point for every function built by initPrototypeId; calls on functions tagged by
     * another class are handed to the parent.
     */
    @Override
    public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        if (!f.hasTag(CLASS_TAG)) {
            return super.execIdCall(f, cx, scope, thisObj, args);
        }

        // The receiver may be a script object whose prototype chain contains a
        // CryptorProxyPrototype, and walking up finds the object whose properties and native proxy
        // are used.
        while (thisObj != null && !(thisObj instanceof CryptorProxyPrototype)) {
            thisObj = thisObj.getPrototype();
        }

        CryptorProxyPrototype proxy = (CryptorProxyPrototype) thisObj;
        int id = f.methodId();

        switch (id) {
        	case Id_constructor: {
        		// The constructor id creates a new object through jsConstructor instead of acting
        		// on the receiver.
        		return jsConstructor(scope, args);
        	}

        	case Id_getResizeBuffer: {
        		return proxy.getProperty("resizeBuffer");
        	}
        	case Id_setResizeBuffer: {
        		// Each setter stores the value before calling onPropertyChanged, so a handler that
        		// reads the property sees the new value.
        		proxy.setProperty("resizeBuffer", args[0]);
        		proxy.onPropertyChanged("resizeBuffer", args[0]);
        		return Undefined.instance;
        	}

        	case Id_getOperation: {
        		return proxy.getProperty("operation");
        	}
        	case Id_setOperation: {
        		proxy.setProperty("operation", args[0]);
        		proxy.onPropertyChanged("operation", args[0]);
        		return Undefined.instance;
        	}

        	case Id_getAlgorithm: {
        		return proxy.getProperty("algorithm");
        	}
        	case Id_setAlgorithm: {
        		proxy.setProperty("algorithm", args[0]);
        		proxy.onPropertyChanged("algorithm", args[0]);
        		return Undefined.instance;
        	}

        	case Id_getOptions: {
        		return proxy.getProperty("options");
        	}
        	case Id_setOptions: {
        		proxy.setProperty("options", args[0]);
        		proxy.onPropertyChanged("options", args[0]);
        		return Undefined.instance;
        	}

        	case Id_getKey: {
        		return proxy.getProperty("key");
        	}
        	case Id_setKey: {
        		proxy.setProperty("key", args[0]);
        		proxy.onPropertyChanged("key", args[0]);
        		return Undefined.instance;
        	}

        	case Id_getInitializationVector: {
        		return proxy.getProperty("initializationVector");
        	}
        	case Id_setInitializationVector: {
        		proxy.setProperty("initializationVector", args[0]);
        		proxy.onPropertyChanged("initializationVector", args[0]);
        		return Undefined.instance;
        	}

            // The operation methods receive the walked receiver, so their unwrapping applies to
            // the object found on the chain rather than to the original thisObj.
            case Id_update: {
                return update(cx, thisObj, args);
            }
            case Id_getOutputLength: {
                return getOutputLength(cx, thisObj, args);
            }
            case Id_finish: {
                return finish(cx, thisObj, args);
            }
            case Id_decrypt: {
                return decrypt(cx, thisObj, args);
            }
            case Id_encrypt: {
                return encrypt(cx, thisObj, args);
            }
            case Id_reset: {
                return reset(cx, thisObj, args);
            }
            case Id_release: {
                return release(cx, thisObj, args);
            }
        }
        // Reached only by an id tagged with CLASS_TAG that has no case in the switch above.
        throw new IllegalArgumentException(String.valueOf(id));
    }

    //region Instance properties
    @Override
    protected int getMaxInstanceId()
    {
        // Reports the top of the instance id range, matching the six property ids declared at the
        // end.
        return MAX_INSTANCE_ID;
    }

    /**
     * Maps a property name to its instance id with the same length-then-character scheme as
     * findPrototypeId. For example, "operation" has length 9 and starts with 'o', which gives
     * Id_operation (2); "algorithm" has the same length but differs at index 0.
     */
    @Override
    protected int findInstanceIdInfo(String s)
    {
        int id = 0;
        String X = null;
        int c;
        switch (s.length()) {
	        case 3: X="key"; id=Id_key; break;
	        case 7: X="options"; id=Id_options; break;
	        case 9:
		    	c=s.charAt(0);
		        if (c=='a') { X="algorithm"; id=Id_algorithm; }
		        else if (c=='o') { X="operation"; id=Id_operation; }
	    		break;
	        case 12: X="resizeBuffer"; id=Id_resizeBuffer; break;
	        case 20: X="initializationVector"; id=Id_initializationVector; break;
        }
        // Exact-match confirmation as in findPrototypeId; an unknown name returns 0, so the lookup
        // falls through to ordinary properties.
        if (X!=null && X!=s && !X.equals(s)) id = 0;
        if (id == 0)
            return id;

        // PERMANENT: the property cannot be deleted but stays writable and enumerable.
        return instanceIdInfo(ScriptableObject.PERMANENT, id);
    }

    /**
     * Reverse of findInstanceIdInfo, used when the runtime needs a property's name from its id.
     */
    @Override
    protected String getInstanceIdName(int id)
    {
        switch (id) {
	        case Id_resizeBuffer: return "resizeBuffer";
	        case Id_operation: return "operation";
	        case Id_algorithm: return "algorithm";
	        case Id_options: return "options";
	        case Id_key: return "key";
	        case Id_initializationVector: return "initializationVector";
        }
        throw new IllegalArgumentException(String.valueOf(id));
    }

    /**
     * Reads go to the first CryptorProxyPrototype on the chain starting at start, and fall back to
     * this object if none is found.
     */
    @Override
    protected Object getInstanceIdValue(int id, Scriptable start)
    {
        CryptorProxyPrototype proxy = this;

        while (start != null && !(start instanceof CryptorProxyPrototype)) {
        	start = start.getPrototype();
        }
        if (start instanceof CryptorProxyPrototype) {
        	proxy = (CryptorProxyPrototype) start;
        }

        switch (id) {
        	case Id_resizeBuffer: return proxy.getProperty("resizeBuffer");
        	case Id_operation: return proxy.getProperty("operation");
        	case Id_algorithm: return proxy.getProperty("algorithm");
        	case Id_options: return proxy.getProperty("options");
        	case Id_key: return proxy.getProperty("key");
        	case Id_initializationVector: return proxy.getProperty("initializationVector");
        }
        throw new IllegalArgumentException(String.valueOf(id));
    }

    /**
     * Uses the same receiver search as getInstanceIdValue, then stores and notifies in the same
     * order as the setter functions in execIdCall, so obj.key = v and obj.setKey(v) have the same
     * effect.
     */
    @Override
    protected void setInstanceIdValue(int id, Scriptable start, Object value)
    {
        Scriptable origStart = start;
        CryptorProxyPrototype proxy = this;

        while (start != null && !(start instanceof CryptorProxyPrototype)) {
        	start = start.getPrototype();
        }
        if (start instanceof CryptorProxyPrototype) {
        	proxy = (CryptorProxyPrototype) start;
        }

        switch (id) {
        	case Id_resizeBuffer: {
        		proxy.setProperty("resizeBuffer", value);
        		proxy.onPropertyChanged("resizeBuffer", value);
        		break;
        	}
        	case Id_operation: {
        		proxy.setProperty("operation", value);
        		proxy.onPropertyChanged("operation", value);
        		break;
        	}
        	case Id_algorithm: {
        		proxy.setProperty("algorithm", value);
        		proxy.onPropertyChanged("algorithm", value);
        		break;
        	}
        	case Id_options: {
        		proxy.setProperty("options", value);
        		proxy.onPropertyChanged("options", value);
        		break;
        	}
        	case Id_key: {
        		proxy.setProperty("key", value);
        		proxy.onPropertyChanged("key", value);
        		break;
        	}
        	case Id_initializationVector: {
        		proxy.setProperty("initializationVector", value);
        		proxy.onPropertyChanged("initializationVector", value);
        		break;
        	}
            default:
                throw new IllegalArgumentException(String.valueOf(id));
        }
    }

    /**
     * Matches the tag placed on the method functions, so the script-visible class name and the
     * dispatch tag stay the same.
     */
    public String getClassName() {
        return CLASS_TAG;
    }

    /* id enums */
	private static final int
		Id_constructor                  = 1,
		Id_getResizeBuffer              = 2,
		Id_setResizeBuffer              = 3,
		Id_getOperation                 = 4,
		Id_setOperation                 = 5,
		Id_getAlgorithm                 = 6,
		Id_setAlgorithm                 = 7,
		Id_getOptions                   = 8,
		Id_setOptions                   = 9,
		Id_getKey                       = 10,
		Id_setKey                       = 11,
		Id_getInitializationVector      = 12,
		Id_setInitializationVector      = 13,
		Id_update                       = 14,
		Id_getOutputLength              = 15,
		Id_finish                       = 16,
		Id_decrypt                      = 17,
		Id_encrypt                      = 18,
		Id_reset                        = 19,
		Id_release                      = 20;

	/**
	 * The highest prototype id above. Ids start at 1 because 0 means "not found".
	 */
	public static final int MAX_PROTOTYPE_ID = Id_release;


	/**
	 * findInstanceIdInfo, getInstanceIdName, getInstanceIdValue and setInstanceIdValue each switch
	 * over these six values, so adding a property means updating all four along with
	 * MAX_INSTANCE_ID.
	 */
	private static final int
		ISTART = 0,
        Id_resizeBuffer             = 1,
        Id_operation                = 2,
        Id_algorithm                = 3,
        Id_options                  = 4,
        Id_key                      = 5,
        Id_initializationVector     = 6;

	/**
	 * The highest instance id. Instance ids are numbered separately from the prototype ids.
	 */
	public static final int MAX_INSTANCE_ID = Id_initializationVector;

}
