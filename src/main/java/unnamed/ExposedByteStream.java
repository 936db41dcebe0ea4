/*
 * Gives direct access to the stream's own buffer and byte count; only the first getCount bytes of
 * getBuffer hold written data.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class ExposedByteStream extends ByteArrayOutputStream {
	public ExposedByteStream(int size) {
		super(size);
	}

	public final byte[] getBuffer() {
		return this.buf;
	}

	public final int getCount() {
		return this.count;
	}
}
