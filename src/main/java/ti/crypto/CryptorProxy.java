/*
 * Encrypts and decrypts buffers with Bouncy Castle ciphers built from the proxy's current
 * properties. encrypt and decrypt build a new cipher on each call and run doFinal over the whole
 * input. update and finish share the cached stream cipher, which getOutputLength creates (reached
 * through checkRoom) with its direction taken from operation; pending counts the input that the
 * stream holds back. reset, release, any property change and every finish that reaches doFinal
 * drop the stream. All output goes through write, and status maps every exception to a negative
 * code.
 */
package ti.crypto;

import static ti.crypto.CryptoModule.*;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.appcelerator.kroll.KrollProxy;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import ti.modules.titanium.BufferProxy;

/**
 * A cryptor: encrypts and decrypts buffers with the settings in its properties operation,
 * algorithm, options, key, initializationVector and resizeBuffer. Errors come back as negative
 * STATUS_* values.
 */
public class CryptorProxy extends KrollProxy {
	private static final Provider PROVIDER = new BouncyCastleProvider();
	// Cipher names by ALGORITHM_* value.
	private static final String[] ALGORITHMS = { "AES", "DES", "DESede", "CAST5", "ARCFOUR", "RC2" };

	// The stream that update and finish work on, with the count of input bytes it holds back.
	private Cipher stream;
	/**
	 * pending is set to 0 only when getOutputLength makes a new stream, and each update adds the
	 * input it did not return. For example, AES fed 5 bytes and then 17 goes to 5, then to 5 + 17
	 * - 16 = 6.
	 */
	private int pending;

	/**
	 * A dataInLength below zero means the whole buffer, and a null dataOut writes the result back
	 * into dataIn.
	 */
	public int encrypt(BufferProxy dataIn, int dataInLength, BufferProxy dataOut, int dataOutLength) {
		return crypt(Cipher.ENCRYPT_MODE, dataIn, dataInLength, dataOut, dataOutLength);
	}

	public int decrypt(BufferProxy dataIn, int dataInLength, BufferProxy dataOut, int dataOutLength) {
		return crypt(Cipher.DECRYPT_MODE, dataIn, dataInLength, dataOut, dataOutLength);
	}

	private int crypt(int mode, BufferProxy dataIn, int dataInLength, BufferProxy dataOut, int dataOutLength) {
		if (dataIn == null) {
			return STATUS_PARAMERROR;
		}
		try {
			// Room is checked only after doFinal because this cipher is thrown away anyway.
			// Without padding, input that is not made of whole blocks fails here with
			// STATUS_ALIGNMENTERROR.
			byte[] output = newCipher(mode).doFinal(dataIn.getBuffer(), 0, length(dataIn, dataInLength));
			return write(output, dataOut == null ? dataIn : dataOut, dataOutLength);
		} catch (Exception e) {
			return status(e);
		}
	}

	public int update(BufferProxy dataIn, int dataInLength, BufferProxy dataOut, int dataOutLength) {
		if (dataIn == null) {
			return STATUS_PARAMERROR;
		}
		int inputLength = length(dataIn, dataInLength);
		BufferProxy output = dataOut == null ? dataIn : dataOut;
		// When the output is too small, the call returns before the stream is fed, so stream and
		// pending stay as they were and the call can be repeated with a larger buffer.
		int room = checkRoom(inputLength, false, output, dataOutLength);
		if (room != STATUS_SUCCESS) {
			return room;
		}
		try {
			byte[] result = stream.update(dataIn.getBuffer(), 0, inputLength);
			result = result == null ? new byte[0] : result;
			pending += inputLength - result.length;
			return write(result, output, dataOutLength);
		} catch (Exception e) {
			return status(e);
		}
	}

	public int finish(BufferProxy dataOut, int dataOutLength) {
		if (dataOut == null) {
			return STATUS_PARAMERROR;
		}
		// A failed room check returns before the try and keeps the stream. Once doFinal runs, the
		// finally drops the stream even on error.
		int room = checkRoom(0, true, dataOut, dataOutLength);
		if (room != STATUS_SUCCESS) {
			return room;
		}
		try {
			return write(stream.doFinal(), dataOut, dataOutLength);
		} catch (Exception e) {
			return status(e);
		} finally {
			stream = null;
		}
	}

	/**
	 * The room that the output of inputLength more bytes needs at most: for update and finish
	 * together when isFinal is true, for update alone when it is false.
	 */
	public int getOutputLength(int inputLength, boolean isFinal) {
		try {
			if (stream == null) {
				// This is the only place a stream is made, so update and finish depend on their
				// checkRoom call. A failure here, such as a missing key, comes back as a status.
				stream = newCipher(intProperty("operation") == DECRYPT ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE);
				pending = 0;
			}
		} catch (Exception e) {
			return status(e);
		}
		if (isFinal) {
			return stream.getOutputSize(inputLength);
		}
		// Update gives whole blocks only; a stream cipher has a block size of 0.
		int total = pending + inputLength;
		int blockSize = stream.getBlockSize();
		// With padded AES, getOutputSize for 5 bytes gives 16 and for 16 gives 32. For update, 5
		// pending plus 11 more gives 16, a fresh stream fed 5 gives 0, and RC4 fed 5 gives 5.
		return blockSize == 0 ? total : total - total % blockSize;
	}

	/**
	 * STATUS_SUCCESS when dataOut has room for the stream's next output, else the status that stops
	 * the call. The stream cannot take input back, so the room is checked before it is fed.
	 */
	private int checkRoom(int inputLength, boolean isFinal, BufferProxy dataOut, int dataOutLength) {
		int needed = getOutputLength(inputLength, isFinal);
		if (needed < 0) {
			return needed;
		}
		// resizeBuffer is on unless set to false, and then write grows dataOut, so the room is
		// never short.
		return !resizeBuffer() && needed > length(dataOut, dataOutLength) ? STATUS_BUFFERTOOSMALL : STATUS_SUCCESS;
	}

	/** Starts a new stream; a given iv becomes the initializationVector. */
	public int reset(BufferProxy iv) {
		stream = null;
		// A null iv keeps the old initializationVector, so the new stream restarts CBC from the
		// same vector.
		if (iv != null) {
			setProperty("initializationVector", iv);
		}
		return STATUS_SUCCESS;
	}

	public int _release() {
		stream = null;
		return STATUS_SUCCESS;
	}

	/**
	 * Even a change of resizeBuffer ends a stream in progress, and any input held in the old
	 * cipher is lost.
	 */
	@Override
	public void onPropertyChanged(String name, Object value) {
		// The next operation starts with the new settings.
		stream = null;
	}

	private Cipher newCipher(int mode) throws GeneralSecurityException {
		BufferProxy key = (BufferProxy) getProperty("key");
		int algorithm = intProperty("algorithm");
		int options = intProperty("options");
		if (key == null) {
			throw new InvalidKeyException("No key");
		}
		if (algorithm < 0 || algorithm >= ALGORITHMS.length) {
			throw new NoSuchAlgorithmException("Unknown algorithm " + algorithm);
		}
		String name = ALGORITHMS[algorithm];
		SecretKeySpec secretKey = new SecretKeySpec(key.getBuffer(), name);
		// RC4 has no mode, padding or IV, so options and initializationVector are ignored for it.
		if (algorithm == ALGORITHM_RC4) {
			Cipher cipher = Cipher.getInstance(name, PROVIDER);
			cipher.init(mode, secretKey);
			return cipher;
		}
		boolean ecb = (options & OPTION_ECBMODE) != 0;
		String padding = (options & OPTION_PKCS7PADDING) != 0 ? "PKCS5Padding" : "NoPadding";
		// With options 3, AES becomes AES/ECB/PKCS5Padding; with options 0, it becomes
		// AES/CBC/NoPadding.
		Cipher cipher = Cipher.getInstance(name + (ecb ? "/ECB/" : "/CBC/") + padding, PROVIDER);
		if (ecb) {
			cipher.init(mode, secretKey);
		} else {
			BufferProxy iv = (BufferProxy) getProperty("initializationVector");
			byte[] ivBytes = iv == null ? new byte[0] : iv.getBuffer();
			// The IV is cut or zero-filled to the block size: no IV gives all zero bytes, and a
			// 16-byte IV used with DES keeps its first 8.
			cipher.init(mode, secretKey, new IvParameterSpec(Arrays.copyOf(ivBytes, cipher.getBlockSize())));
		}
		return cipher;
	}

	/** Writes output at the start of dataOut, when it fits or resizeBuffer lets dataOut grow. */
	private int write(byte[] output, BufferProxy dataOut, int dataOutLength) {
		// With resizing on, dataOutLength is not consulted and dataOut is asked for exactly
		// output.length. Without it, bytes past the output keep their old values.
		if (resizeBuffer()) {
			dataOut.setLength(output.length);
		} else if (output.length > length(dataOut, dataOutLength)) {
			return STATUS_BUFFERTOOSMALL;
		}
		System.arraycopy(output, 0, dataOut.getBuffer(), 0, output.length);
		return output.length;
	}

	/** A given length, or the buffer's whole length for -1. */
	private static int length(BufferProxy buffer, int length) {
		return length < 0 ? buffer.getLength() : length;
	}

	private static int status(Exception e) {
		if (e instanceof IllegalBlockSizeException) {
			return STATUS_ALIGNMENTERROR;
		}
		if (e instanceof BadPaddingException) {
			return STATUS_DECODEERROR;
		}
		// SecretKeySpec throws IllegalArgumentException for an empty key. Anything else, such as a
		// ClassCastException from a property that is not a number, gives STATUS_ERROR.
		if (e instanceof InvalidKeyException || e instanceof NoSuchAlgorithmException
				|| e instanceof InvalidAlgorithmParameterException || e instanceof IllegalArgumentException) {
			return STATUS_PARAMERROR;
		}
		return STATUS_ERROR;
	}

	private int intProperty(String name) {
		Object value = getProperty(name);
		// A missing property counts as 0, so a bare cryptor encrypts with AES128 in CBC without
		// padding.
		return value == null ? 0 : ((Number) value).intValue();
	}

	private boolean resizeBuffer() {
		// Only Boolean.FALSE turns resizing off; a missing property or any other value leaves it
		// on.
		return !Boolean.FALSE.equals(getProperty("resizeBuffer"));
	}
}
