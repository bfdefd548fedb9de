// Stand-in for the host runtime: the interface of a module that the host bootstraps after loading
// its native library.
package org.appcelerator.kroll;

public interface KrollExternalModule {
	void bootstrap();
}
