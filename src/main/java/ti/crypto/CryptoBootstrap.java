/*
 * Hands module bootstrap, when the runtime calls bootstrap(), to a native method.
 */
package ti.crypto;

import org.appcelerator.kroll.KrollExternalModule;

public class CryptoBootstrap implements KrollExternalModule
{

	public void bootstrap()
	{
		nativeBootstrap();
	}

	private native void nativeBootstrap();

}
