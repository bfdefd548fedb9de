// Stand-in for the host runtime's KrollModulePrototype: the base of the script side of modules.
package org.appcelerator.kroll;

public abstract class KrollModulePrototype extends KrollProxyPrototype {
}
