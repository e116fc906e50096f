/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice.pastry;

import java.io.IOException;
import java.math.BigInteger;

import rice.p2p.commonapi.rawserialization.InputBuffer;
import rice.p2p.commonapi.rawserialization.OutputBuffer;

/**
 * A 160-bit id on the ring.
 */
public class Id implements rice.p2p.commonapi.Id, Comparable<Id> {
	private static final long serialVersionUID = 1L;
	public static final short TYPE = 1;
	private static final int LENGTH = 20;
	private static final BigInteger RING = BigInteger.ONE.shiftLeft(8 * LENGTH);

	private BigInteger value;

	private Id(BigInteger v) {
		value = v.mod(RING);
	}

	/**
	 * The digits are read as one hexadecimal number, so the same digits always give the same id.
	 */
	public static Id build(String digits) {
		return new Id(new BigInteger(digits, 16));
	}

	public static Id build(InputBuffer buf) throws IOException {
		byte[] b = new byte[LENGTH];
		buf.readFully(b);
		return new Id(new BigInteger(1, b));
	}

	public short getType() {
		return TYPE;
	}

	public void serialize(OutputBuffer buf) throws IOException {
		byte[] b = value.toByteArray();
		byte[] out = new byte[LENGTH];
		int n = Math.min(b.length, LENGTH);
		System.arraycopy(b, b.length - n, out, LENGTH - n, n);
		buf.write(out, 0, LENGTH);
	}

	/** The distance to another id, the shorter way round the ring. */
	public BigInteger distance(Id other) {
		BigInteger d = value.subtract(other.value).abs();
		return d.min(RING.subtract(d));
	}

	public int compareTo(Id o) {
		return value.compareTo(o.value);
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof Id) && ((Id) o).value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return "<0x" + value.toString(16) + ">";
	}
}
