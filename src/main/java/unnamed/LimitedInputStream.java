/*
 * Reads from a source stream but reports end of data once length bytes have passed through,
 * counting bytes from single reads, bulk reads and skips alike; getBytesRead returns that count.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

final class LimitedInputStream extends InputStream {
	private final InputStream source;
	private int count;
	private final int length;

	public LimitedInputStream(InputStream source, long length) {
		this.source = source;
		// A length beyond the int range keeps only its low 32 bits.
		this.length = (int) length;
	}

	public final int read() throws IOException {
		if (this.count >= this.length) {
			return -1;
		} else {
			int b = this.source.read();
			if (b >= 0) {
				++this.count;
			}
			return b;
		}
	}

	public final int read(byte[] b, int off, int len) throws IOException {
		if (this.count >= this.length) {
			return -1;
		} else {
			// Trims the request to the bytes left: with count 90, length 100 and len 20, only 10
			// are asked for.
			if (this.count + len >= this.length) {
				len = this.length - this.count;
			}

			int actualCount = this.source.read(b, off, len);
			if (actualCount > 0) {
				this.count += actualCount;
			}
			return actualCount;
		}
	}

	public final long skip(long n) throws IOException {
		if (n + this.count > this.length) {
			n = this.length - this.count;
		}

		long skipped = this.source.skip(n);
		this.count = (int) (this.count + skipped);
		return skipped;
	}

	public final int getBytesRead() {
		return this.count;
	}
}
