/*
 * Turns hex text, base64 text or a blob into bytes at the start of a script buffer, and a buffer's
 * bytes back into hex or base64 text. It also holds the constants that CryptorProxy imports
 * statically for its settings and results. encodeData and decodeData keep no state; each reads its
 * inputs from the dict that a script passed.
 */
package ti.crypto;

import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.Log;

import ti.modules.titanium.Blob;
import ti.modules.titanium.BufferProxy;

/**
 * The ti.crypto module object: its constants, and encoding and decoding of data. The values are
 * those that CryptoModulePrototype publishes to scripts.
 */
public class CryptoModule extends KrollModule {
	private static final String TAG = "CryptoModule";

	/**
	 * CryptorProxy tests only for DECRYPT when it starts a stream, so any other operation value
	 * encrypts; encrypt and decrypt ignore operation.
	 */
	public static final int ENCRYPT = 0;
	public static final int DECRYPT = 1;

	/**
	 * These index CryptorProxy's table of cipher names, so their order must match it; values
	 * outside 0 to 5 give STATUS_PARAMERROR.
	 */
	public static final int ALGORITHM_AES128 = 0;
	public static final int ALGORITHM_DES = 1;
	public static final int ALGORITHM_3DES = 2;
	public static final int ALGORITHM_CAST = 3;
	public static final int ALGORITHM_RC4 = 4;
	public static final int ALGORITHM_RC2 = 5;

	/**
	 * These are bit flags tested with &, so options 3 asks for padding in ECB mode and 0 asks for
	 * CBC without padding.
	 */
	public static final int OPTION_PKCS7PADDING = 1;
	public static final int OPTION_ECBMODE = 2;

	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_ERROR = -1;
	public static final int STATUS_PARAMERROR = -4300;
	public static final int STATUS_BUFFERTOOSMALL = -4301;
	public static final int STATUS_ALIGNMENTERROR = -4303;
	public static final int STATUS_DECODEERROR = -4304;

	public static final String TYPE_BLOB = "blob";
	public static final String TYPE_HEXSTRING = "hexstring";
	public static final String TYPE_BASE64STRING = "base64string";

	/**
	 * Puts the data in params.source, of type params.type, at the start of the buffer params.dest.
	 * Returns the count of bytes written or a negative STATUS_*.
	 */
	public int encodeData(HashMap params) {
		Object source = params.get("source");
		BufferProxy dest = (BufferProxy) params.get("dest");
		Object type = params.get("type");
		if (source == null || dest == null) {
			return STATUS_PARAMERROR;
		}
		byte[] data;
		try {
			if (TYPE_HEXSTRING.equals(type)) {
				// parseHex takes either case and throws IllegalArgumentException, caught below, on
				// odd length or non-hex characters: 'AbcD' gives the bytes ab cd, while 'abc'
				// gives STATUS_DECODEERROR.
				data = HexFormat.of().parseHex(source.toString());
			} else if (TYPE_BASE64STRING.equals(type)) {
				data = Base64.getDecoder().decode(source.toString());
			} else if (TYPE_BLOB.equals(type)) {
				data = ((Blob) source).getBytes();
			} else {
				return STATUS_PARAMERROR;
			}
		} catch (IllegalArgumentException e) {
			return STATUS_DECODEERROR;
		}
		// The size check comes before any copy, so a dest that is too small is left untouched;
		// when the data fits, bytes past data.length keep their old values.
		if (data.length > dest.getLength()) {
			return STATUS_BUFFERTOOSMALL;
		}
		System.arraycopy(data, 0, dest.getBuffer(), 0, data.length);
		return data.length;
	}

	/** The bytes of the buffer params.source as a string of type params.type, or null. */
	public String decodeData(HashMap params) {
		BufferProxy source = (BufferProxy) params.get("source");
		Object type = params.get("type");
		if (source == null) {
			Log.e(TAG, "decodeData: source is missing");
			return null;
		}
		if (TYPE_HEXSTRING.equals(type)) {
			// Every byte of source.getBuffer() is encoded in lower case, so 00 ff 10 fe becomes
			// 00ff10fe. TYPE_BLOB is not handled here and ends in null.
			return HexFormat.of().formatHex(source.getBuffer());
		}
		if (TYPE_BASE64STRING.equals(type)) {
			return Base64.getEncoder().encodeToString(source.getBuffer());
		}
		Log.e(TAG, "decodeData: unknown type " + type);
		return null;
	}
}
