// Stand-in for the host runtime's BufferProxy: bytes with a length that can change.
package ti.modules.titanium;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

import org.appcelerator.kroll.KrollProxy;

public class BufferProxy extends KrollProxy {
	private byte[] buffer = new byte[0];

	/** A creation dict gives the UTF-8 bytes of `value`, then resizes them to `length`. */
	@Override
	protected void handleCreationDict(HashMap<?, ?> dict) {
		// Any value becomes UTF-8 text here, whereas Titanium's buffer also uses `type` and
		// `byteOrder` to encode it.
		if (dict.get("value") != null) {
			buffer = dict.get("value").toString().getBytes(StandardCharsets.UTF_8);
		}
		if (dict.get("length") instanceof Number) {
			setLength(((Number) dict.get("length")).intValue());
		}
	}

	/** The bytes; the array's length is the buffer's length. */
	public byte[] getBuffer() {
		return buffer;
	}

	public int getLength() {
		return buffer.length;
	}

	/** Cuts the bytes or pads them with zeros. */
	public void setLength(int length) {
		buffer = Arrays.copyOf(buffer, length);
	}

	public Blob toBlob() {
		return new Blob(buffer.clone());
	}

	@Override
	public String toString() {
		return new String(buffer, StandardCharsets.UTF_8);
	}
}
