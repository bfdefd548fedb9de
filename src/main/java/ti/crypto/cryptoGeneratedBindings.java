/*
 * Registers the Rhino prototype classes for the crypto module and the CryptorProxy type, keyed by
 * their Java class names.
 */
package ti.crypto;

import org.appcelerator.kroll.runtime.rhino.KrollBindings;

public class cryptoGeneratedBindings {

	public static void init() {
		KrollBindings.addExternalBinding("ti.crypto.CryptoModule",
                                         CryptoModulePrototype.class);
		KrollBindings.addExternalBinding("ti.crypto.CryptorProxy",
                                         CryptorProxyPrototype.class);
	}
}
