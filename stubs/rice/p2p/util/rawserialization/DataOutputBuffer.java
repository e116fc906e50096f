/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice.p2p.util.rawserialization;

import java.io.DataOutputStream;
import java.io.OutputStream;

import rice.p2p.commonapi.rawserialization.OutputBuffer;

/**
 * An {@link OutputBuffer} that writes to a stream.
 */
public class DataOutputBuffer extends DataOutputStream implements OutputBuffer {
	public DataOutputBuffer(OutputStream out) {
		super(out);
	}
}
