// Stand-in for the host runtime's blob: bytes that a buffer hands on, for encodeData's TYPE_BLOB.
package ti.modules.titanium;

public class Blob {
	private final byte[] bytes;

	public Blob(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
