// Stand-in for the host runtime's KrollGeneratedBindings: the record of prototype classes in use.
package org.appcelerator.kroll.runtime.rhino;

import java.util.HashSet;

public class KrollGeneratedBindings {
	private static final HashSet<Class<?>> usedPrototypeClasses = new HashSet<>();

	public static void registerUsedPrototypeClass(Class<?> prototypeClass) {
		usedPrototypeClasses.add(prototypeClass);
	}
}
