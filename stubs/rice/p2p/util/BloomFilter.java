/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice.p2p.util;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.BitSet;
import java.util.zip.CRC32;

import rice.p2p.commonapi.rawserialization.InputBuffer;
import rice.p2p.commonapi.rawserialization.OutputBuffer;

/**
 * A Bloom filter: check is true for every key added, and false for most others.
 */
public class BloomFilter implements Serializable {
	private static final long serialVersionUID = 1L;

	private int hashes;
	private int size;
	private BitSet bits;

	public BloomFilter(int hashes, int size) {
		this.hashes = hashes;
		this.size = size;
		bits = new BitSet(size);
	}

	public BloomFilter(InputBuffer buf) throws IOException {
		hashes = buf.readInt();
		size = buf.readInt();
		byte[] b = new byte[buf.readInt()];
		buf.readFully(b);
		bits = BitSet.valueOf(b);
	}

	public synchronized void add(byte[] key) {
		for (int i = 0; i < hashes; i++)
			bits.set(index(key, i));
	}

	public synchronized boolean check(byte[] key) {
		for (int i = 0; i < hashes; i++)
			if (!bits.get(index(key, i)))
				return false;
		return true;
	}

	public synchronized void serialize(OutputBuffer buf) throws IOException {
		byte[] b = bits.toByteArray();
		buf.writeInt(hashes);
		buf.writeInt(size);
		buf.writeInt(b.length);
		buf.write(b, 0, b.length);
	}

	// double hashing: the i-th bit of a key is h1 + i*h2
	private int index(byte[] key, int i) {
		CRC32 crc = new CRC32();
		crc.update(key);
		long h1 = crc.getValue();
		long h2 = Arrays.hashCode(key) | 1;
		return (int) Math.floorMod(h1 + i * h2, (long) size);
	}
}
