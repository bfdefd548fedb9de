/*
 * Tests cryptors end to end through scripts, with the NIST script in front of CryptoModuleTest's
 * PRELUDE. aes sets AES-128 and KEY unless the dict brings its own key, so each test states only
 * the settings it varies. Expectations are byte counts from each call and hex text that matches a
 * NIST ciphertext or the original plaintext.
 */
package ti.crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Cryptors through app scripts, run by the runtime as the start runs them. */
public class CryptorProxyTest {
	// NIST SP 800-38A, AES-128: the key, the CBC IV, one plaintext block and its CBC and ECB ciphertexts.
	private static final String NIST = "var KEY = '2b7e151628aed2a6abf7158809cf4f3c', IV = '000102030405060708090a0b0c0d0e0f',"
			+ " PLAIN = '6bc1bee22e409f96e93d7e117393172a', CBC = '7649abac8119b246cee98e9b12e9197d',"
			+ " ECB = '3ad77bb40d7a3660a89ecaf32466ef97';\n"
			+ "function aes(dict) { dict.algorithm = crypto.ALGORITHM_AES128; dict.key = dict.key || hex(KEY);"
			+ " return crypto.createCryptor(dict); }\n";

	private static String run(String script) {
		return CryptoModuleTest.run(NIST + script);
	}

	@Test
	public void propertiesReadAndWriteBothWaysAndTakeEffectOnTheNextOperation() {
		// The first two parts only show that properties and their getters and setters agree, so
		// the values need not be valid. In the last part, setting key drops the stream begun under
		// the first key, so the second update starts fresh from IV and gives the CBC vector.
		assertEquals("1 2 3 0a0b 0c false|4 5 6 0d 0e true|" + "7649abac8119b246cee98e9b12e9197d", run("var c = crypto.createCryptor({});"
				+ "c.operation = 1; c.algorithm = 2; c.options = 3; c.key = hex('0a0b'); c.initializationVector = hex('0c');"
				+ " c.resizeBuffer = false;"
				+ "var first = [c.getOperation(), c.getAlgorithm(), c.getOptions(), str(c.getKey()),"
				+ " str(c.getInitializationVector()), c.getResizeBuffer()].join(' ');"
				+ "c.setOperation(4); c.setAlgorithm(5); c.setOptions(6); c.setKey(hex('0d')); c.setInitializationVector(hex('0e'));"
				+ " c.setResizeBuffer(true);"
				+ "var second = [c.operation, c.algorithm, c.options, str(c.key), str(c.initializationVector), c.resizeBuffer].join(' ');"
				+ "c = aes({ key: hex('00000000000000000000000000000000'), initializationVector: hex(IV) });"
				+ "c.update(hex(PLAIN)); c.key = hex(KEY); var data = hex(PLAIN); c.update(data);"
				+ "first + '|' + second + '|' + str(data)"));
	}

	@Test
	public void encryptMatchesTheNistVectorsInCbcAndEcb() {
		// operation says DECRYPT, yet encrypt still encrypts; 16 is the count, since there is no
		// padding.
		assertEquals("16 7649abac8119b246cee98e9b12e9197d 16 3ad77bb40d7a3660a89ecaf32466ef97", run(
				"var cbc = hex(PLAIN), ecb = hex(PLAIN);"
				+ "[aes({ operation: crypto.DECRYPT, initializationVector: hex(IV) }).encrypt(cbc), str(cbc),"
				+ " aes({ options: crypto.OPTION_ECBMODE }).encrypt(ecb), str(ecb)].join(' ')"));
	}

	@Test
	public void decryptGivesTheNistPlaintextBackIntoDataOut() {
		// -1 takes the whole input, and 16 limits the 17-byte input to its first block.
		// dataOutLength 1 does not matter, because resizing grows each 1-byte buffer to 16.
		assertEquals("16 6bc1bee22e409f96e93d7e117393172a 16 6bc1bee22e409f96e93d7e117393172a", run(
				"var cbc = Ti.createBuffer({ length: 1 }), ecb = Ti.createBuffer({ length: 1 });"
				+ "[aes({ operation: crypto.ENCRYPT, initializationVector: hex(IV) }).decrypt(hex(CBC), -1, cbc), str(cbc),"
				+ " aes({ options: crypto.OPTION_ECBMODE }).decrypt(hex(ECB + '00'), 16, ecb, 1), str(ecb)].join(' ')"));
	}

	@Test
	public void updateAndFinishInPiecesGiveWhatOneShotGives() {
		// text is 22 bytes. update of its first 5 writes 0 and holds 5; update of the last 17
		// writes 16 and holds 6; finish pads those 6 to 16. On decryption, the 20-byte head gives
		// 16, while the 12-byte tail gives 0 because the padded cipher holds its last block until
		// finish writes the final 6.
		assertEquals("0 16 16 true|16 0 6 hello, stream of bytes", run(
				"var text = Ti.createBuffer({ value: 'hello, stream of bytes' }), oneShot = hex(str(text));"
				+ "var c = aes({ options: crypto.OPTION_PKCS7PADDING, initializationVector: hex(IV) });"
				+ "c.encrypt(oneShot);"
				+ "var a = hex(''), b = hex(''), d = hex('');"
				+ "var counts = [c.update(text, 5, a), c.update(hex(str(text).substring(10)), -1, b), c.finish(d)];"
				+ "var cipher = str(a) + str(b) + str(d);"
				+ "c.operation = crypto.DECRYPT; var head = hex(cipher.substring(0, 40)), tail = hex(cipher.substring(40)), end = hex('');"
				+ "counts.join(' ') + ' ' + (cipher == str(oneShot)) + '|'"
				+ " + [c.update(head), c.update(tail), c.finish(end), head.toString() + end.toString()].join(' ')"));
	}

	@Test
	public void getOutputLengthIsTheRoomTheNextInputNeeds() {
		// Fresh values with padding are 16, 0, 32 and 16. After 5 bytes are held, 11 more give 16
		// for update and 32 in total. RC4's block size of 0 gives 5 both ways.
		assertEquals("16 0 32 16|0 16 32|5 5", run("var c = aes({ options: crypto.OPTION_PKCS7PADDING });"
				+ "var fresh = [c.getOutputLength(5, true), c.getOutputLength(5, false), c.getOutputLength(16, true),"
				+ " c.getOutputLength(16, false)].join(' ');"
				+ "var held = [c.update(Ti.createBuffer({ length: 5 })), c.getOutputLength(11, false), c.getOutputLength(11, true)].join(' ');"
				+ "var rc4 = crypto.createCryptor({ algorithm: crypto.ALGORITHM_RC4, key: hex(KEY) });"
				+ "fresh + '|' + held + '|' + rc4.getOutputLength(5, true) + ' ' + rc4.getOutputLength(5, false)"));
	}

	@Test
	public void resetStartsANewStreamFromTheGivenOrTheSameIv() {
		// The first update, under the zero IV that aes({}) implies, is discarded by reset, so
		// first holds the CBC vector. reset() then restarts from the same IV, and second matches
		// first.
		assertEquals("0 000102030405060708090a0b0c0d0e0f 7649abac8119b246cee98e9b12e9197d 7649abac8119b246cee98e9b12e9197d", run(
				"var c = aes({}), first = hex(PLAIN), second = hex(PLAIN);"
				+ "c.update(hex(PLAIN)); var status = c.reset(hex(IV)); c.update(first);"
				+ "c.update(hex(PLAIN)); c.reset(); c.update(second);"
				+ "[status, str(c.initializationVector), str(first), str(second)].join(' ')"));
	}

	@Test
	public void releaseDropsTheStream() {
		// After release, finish starts a new stream with no input, so it writes one block of
		// padding alone, the same as encrypting an empty buffer; the 5 bytes fed earlier are gone.
		assertEquals("0 true", run("var c = aes({ options: crypto.OPTION_PKCS7PADDING }), out = hex(''), empty = hex('');"
				+ "c.update(hex('0102030405')); var status = c.release(); c.finish(out); c.encrypt(empty);"
				+ "status + ' ' + (str(out) == str(empty))"));
	}

	@Test
	public void everyAlgorithmRoundTripsInEachModeWithAndWithoutPadding() {
		// Every algorithm is run with options 0 to 3, using keys of 16, 8, 24, 5, 1 and 1 bytes.
		// Unpadded runs use 16 bytes of text; padded runs use 15 bytes, which pad to 16 for 8- and
		// 16-byte blocks. RC4 ignores options, so its output keeps the text's length. A non-empty
		// result names each failing algorithm/options pair.
		assertEquals("", run("var failed = [], keys = ['00112233445566778899aabbccddeeff', '0011223344556677',"
				+ " '00112233445566778899aabbccddeeff0011223344556677', '0011223344', '01', '01'];"
				+ "for (var algorithm = 0; algorithm < 6; algorithm++) for (var options = 0; options < 4; options++) {"
				+ " var c = crypto.createCryptor({ algorithm: algorithm, options: options, key: hex(keys[algorithm]),"
				+ "   initializationVector: hex('0f0e0d0c0b0a09080706050403020100') });"
				+ " var plain = options & crypto.OPTION_PKCS7PADDING ? 'odd length text' : '16 bytes of text';"
				+ " var data = Ti.createBuffer({ value: plain });"
				+ " var sizes = [c.encrypt(data), data.toString() != plain, c.decrypt(data), data.toString()].join(' ');"
				+ " if (sizes != [algorithm != 4 && options & 1 ? 16 : plain.length, true, plain.length, plain].join(' '))"
				+ "  failed.push(algorithm + '/' + options + ': ' + sizes); }"
				+ "failed.join(', ')"));
	}

	@Test
	public void errorsComeBackAsStatuses() {
		// The results in order: six parameter errors (no key, null input, 2-byte key, algorithm 9,
		// null output for finish and for update); unpadded 2 bytes give an alignment error; and
		// padded decryption of the CBC vector gives a decode error. With resizing off, 16 bytes do
		// not fit in small, which stays 00, while large gets 16 and keeps length 32. update
		// refuses before feeding, and small is unchanged.
		assertEquals("-4300 -4300 -4300 -4300 -4300 -4300 -4303 -4304 -4301 00 16 32 -4301 0", run(
				"var block = hex(PLAIN), small = hex('00'), large = Ti.createBuffer({ length: 32 });"
				+ "[crypto.createCryptor({}).encrypt(block), aes({}).encrypt(null), aes({ key: hex('0011') }).encrypt(block),"
				+ " crypto.createCryptor({ algorithm: 9, key: hex(KEY) }).encrypt(block), aes({}).finish(null),"
				+ " aes({}).update(null), aes({}).encrypt(hex('0102')),"
				+ " aes({ options: crypto.OPTION_PKCS7PADDING }).decrypt(hex(CBC)),"
				+ " aes({ resizeBuffer: false }).encrypt(block, -1, small), str(small),"
				+ " aes({ resizeBuffer: false }).encrypt(block, -1, large), large.length,"
				+ " aes({ resizeBuffer: false }).update(block, -1, small), small.length - 1].join(' ')"));
	}
}
