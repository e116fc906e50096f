/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice.p2p.util.rawserialization;

import java.io.DataInputStream;
import java.io.InputStream;

import rice.p2p.commonapi.rawserialization.InputBuffer;

/**
 * An {@link InputBuffer} that reads a stream.
 */
public class DataInputBuffer extends DataInputStream implements InputBuffer {
	public DataInputBuffer(InputStream in) {
		super(in);
	}
}
