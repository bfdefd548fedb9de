/*
 * Stand-in for the native bootstrap that the host runtime's build provides for the module's
 * native library ti.crypto: it registers the module's bindings.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_ti_crypto_CryptoBootstrap_nativeBootstrap(JNIEnv *env, jobject bootstrap)
{
	jclass bindings = (*env)->FindClass(env, "ti/crypto/cryptoGeneratedBindings");
	if (bindings == NULL) {
		return;
	}
	jmethodID init = (*env)->GetStaticMethodID(env, bindings, "init", "()V");
	if (init == NULL) {
		return;
	}
	(*env)->CallStaticVoidMethod(env, bindings, init);
}
