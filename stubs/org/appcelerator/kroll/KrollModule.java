// Stand-in for the host runtime's KrollModule: the Java half of a module object.
package org.appcelerator.kroll;

public class KrollModule extends KrollProxy {
}
