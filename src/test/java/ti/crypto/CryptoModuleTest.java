/*
 * Tests the module as scripts see it: each test runs JavaScript through RhinoRuntime.evaluate with
 * PRELUDE in front and compares the last value, as text, with the expected string. globalScope is
 * static, so the runtime starts once and the tests share one scope and one module object. hex and
 * str read and write buffers through encodeData and decodeData, so most tests also depend on those
 * two.
 */
package ti.crypto;

import static org.junit.Assert.assertEquals;

import org.appcelerator.kroll.runtime.rhino.RhinoRuntime;
import org.junit.Test;
import org.mozilla.javascript.Context;

/** The module object through app scripts, run by the runtime as the start runs them. */
public class CryptoModuleTest {
	/**
	 * hex sizes the buffer as s.length / 2, so hex('') gives an empty buffer, which later tests
	 * use as output that resizing grows.
	 */
	static final String PRELUDE = "var crypto = require('ti.crypto');\n"
			+ "function hex(s) { var b = Ti.createBuffer({ length: s.length / 2 });"
			+ " crypto.encodeData({ source: s, dest: b, type: crypto.TYPE_HEXSTRING }); return b; }\n"
			+ "function str(b) { return crypto.decodeData({ source: b, type: crypto.TYPE_HEXSTRING }); }\n";

	/**
	 * CryptorProxyTest reuses this, putting its own script in front.
	 */
	static String run(String script) {
		return Context.toString(RhinoRuntime.evaluate(PRELUDE + script, "test"));
	}

	@Test
	public void requireGivesTheModuleWithItsReadOnlyConstants() {
		// The assignment to crypto.ENCRYPT runs first, and ENCRYPT still reads 0, which shows that
		// the constants cannot be overwritten.
		assertEquals("true 0 1 0 5 2 16 8 0 -4301 base64string", run("crypto.ENCRYPT = 7;"
				+ "[crypto === require('ti.crypto'), crypto.ENCRYPT, crypto.DECRYPT, crypto.ALGORITHM_AES128,"
				+ " crypto.ALGORITHM_RC2, crypto.OPTION_ECBMODE, crypto.KEYSIZE_AES128, crypto.BLOCKSIZE_DES,"
				+ " crypto.STATUS_SUCCESS, crypto.STATUS_BUFFERTOOSMALL, crypto.TYPE_BASE64STRING].join(' ')"));
	}

	@Test
	public void encodeDataPutsEachTypeIntoTheBuffer() {
		// 'AbcD' writes 2 bytes into a 4-byte buffer and the other two stay zero, and 'aGkh' gives
		// 3 bytes into 5. The blob then overwrites all 4 bytes of dest.
		assertEquals("2 abcd0000 3 6869210000 4 00ff0100", run("var dest = Ti.createBuffer({ length: 4 });"
				+ "var hexCount = crypto.encodeData({ source: 'AbcD', dest: dest, type: crypto.TYPE_HEXSTRING });"
				+ "var hexBytes = str(dest);"
				+ "var base64 = Ti.createBuffer({ length: 5 });"
				+ "var base64Count = crypto.encodeData({ source: 'aGkh', dest: base64, type: crypto.TYPE_BASE64STRING });"
				+ "var blob = hex('00ff0100').toBlob();"
				+ "[hexCount, hexBytes, base64Count, str(base64),"
				+ " crypto.encodeData({ source: blob, dest: dest, type: crypto.TYPE_BLOB }), str(dest)].join(' ')"));
	}

	@Test
	public void decodeDataGivesHexOrBase64() {
		// The four bytes give eight hex digits in lower case, and base64 text padded with == to a
		// multiple of four characters.
		assertEquals("00ff10fe AP8Q/g==", run("var b = hex('00FF10FE');"
				+ "crypto.decodeData({ source: b, type: crypto.TYPE_HEXSTRING }) + ' '"
				+ " + crypto.decodeData({ source: b, type: crypto.TYPE_BASE64STRING })"));
	}

	@Test
	public void createCryptorAndNewCryptorTakeTheDict() {
		// The same dict goes to createCryptor and to new crypto.Cryptor; the instanceof test adds
		// text only when it fails.
		assertEquals("1 5 3 0102 true false 1 5 3 0102 true false", run("function dump(c) {"
				+ " return [c.operation, c.algorithm, c.options, str(c.key), c.initializationVector.length == 8,"
				+ " c.resizeBuffer].join(' '); }"
				+ "var dict = { operation: crypto.DECRYPT, algorithm: crypto.ALGORITHM_RC2, options: 3, key: hex('0102'),"
				+ " initializationVector: Ti.createBuffer({ length: 8 }), resizeBuffer: false };"
				+ "var made = new crypto.Cryptor(dict);"
				+ "dump(crypto.createCryptor(dict)) + ' ' + dump(made) + (made instanceof crypto.Cryptor ? '' : ' not a Cryptor')"));
	}

	@Test
	public void badParamsGiveStatusesAndLeaveTheBufferAlone() {
		// Missing source, missing dest and an unknown type give STATUS_PARAMERROR. Odd-length
		// 'abc', non-hex 'zz' and bad base64 give STATUS_DECODEERROR. Three bytes into two give
		// STATUS_BUFFERTOOSMALL, and dest still reads 0102. decodeData's null shows as "null"
		// through String.
		assertEquals("-4300 -4300 -4300 -4304 -4304 -4304 -4301 0102 null null", run("var dest = hex('0102');"
				+ "[crypto.encodeData({ dest: dest, type: crypto.TYPE_HEXSTRING }),"
				+ " crypto.encodeData({ source: 'ab', type: crypto.TYPE_HEXSTRING }),"
				+ " crypto.encodeData({ source: 'ab', dest: dest, type: 'text' }),"
				+ " crypto.encodeData({ source: 'abc', dest: dest, type: crypto.TYPE_HEXSTRING }),"
				+ " crypto.encodeData({ source: 'zz', dest: dest, type: crypto.TYPE_HEXSTRING }),"
				+ " crypto.encodeData({ source: 'a*==', dest: dest, type: crypto.TYPE_BASE64STRING }),"
				+ " crypto.encodeData({ source: 'aabbcc', dest: dest, type: crypto.TYPE_HEXSTRING }), str(dest),"
				+ " String(crypto.decodeData({ type: crypto.TYPE_HEXSTRING })),"
				+ " String(crypto.decodeData({ source: dest, type: 'text' }))].join(' ')"));
	}
}
