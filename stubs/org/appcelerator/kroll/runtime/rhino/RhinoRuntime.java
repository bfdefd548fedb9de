// Stand-in for the host runtime: it loads and bootstraps the ti.crypto module as the host loads a
// KrollExternalModule, gives app scripts require, Ti.createBuffer and Ti.API.info, and runs them.
package org.appcelerator.kroll.runtime.rhino;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import ti.crypto.CryptoBootstrap;
import ti.modules.titanium.BufferProxyPrototype;

public class RhinoRuntime {
	private static ScriptableObject globalScope;
	private static final HashMap<String, Object> modules = new HashMap<>();

	public static Scriptable getGlobalScope() {
		return globalScope;
	}

	/** Runs the app script file named by the first argument. */
	public static void main(String[] args) throws IOException {
		String source = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
		try {
			evaluate(source, args[0]);
		} catch (RhinoException e) {
			System.err.println(e.details() + " (" + e.sourceName() + "#" + e.lineNumber() + ")");
			System.exit(1);
		}
	}

	/** Runs script text in the global scope and gives its value. */
	public static Object evaluate(String source, String sourceName) {
		Context context = Context.enter();
		try {
			context.setLanguageVersion(Context.VERSION_ES6);
			if (globalScope == null) {
				start(context);
			}
			return context.evaluateString(globalScope, source, sourceName, 1, null);
		} finally {
			Context.exit();
		}
	}

	private static void start(Context context) {
		globalScope = context.initStandardObjects();
		KrollBindings.addExternalBinding("ti.modules.titanium.BufferProxy", BufferProxyPrototype.class);
		System.loadLibrary("ti.crypto");
		new CryptoBootstrap().bootstrap();

		define(globalScope, "require", (cx, scope, thisObj, args) -> require(cx, scope, Context.toString(args[0])));
		Scriptable ti = context.newObject(globalScope);
		define(ti, "createBuffer", (cx, scope, thisObj, args) ->
				ProxyFactory.createRhinoProxy(cx, scope, "ti.modules.titanium.BufferProxy", args));
		Scriptable api = context.newObject(globalScope);
		define(api, "info", (cx, scope, thisObj, args) -> {
			// This stub prints only the first argument to standard output, unlike Titanium, whose
			// Ti.API.info writes the message to the device's system log.
			System.out.println(Context.toString(args.length > 0 ? args[0] : Undefined.instance));
			return Undefined.instance;
		});
		ScriptableObject.putProperty(ti, "API", api);
		ScriptableObject.putProperty(globalScope, "Ti", ti);
	}

	private static void define(Scriptable object, String name, Callable function) {
		ScriptableObject.putProperty(object, name, new LambdaFunction(globalScope, name, 1, function));
	}

	/** The module 'a.b' is made once from the binding 'a.b.BModule'. */
	private static Object require(Context context, Scriptable scope, String id) {
		Object module = modules.get(id);
		if (module == null) {
			String name = id.substring(id.lastIndexOf('.') + 1);
			String binding = id + "." + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Module";
			module = ProxyFactory.createRhinoProxy(context, scope, binding, new Object[0]);
			modules.put(id, module);
		}
		return module;
	}
}
