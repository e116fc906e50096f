/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice.p2p.commonapi;

import java.io.IOException;
import java.io.Serializable;

import rice.p2p.commonapi.rawserialization.OutputBuffer;

/**
 * A key on the overlay's ring.
 */
public interface Id extends Serializable {
	short getType();

	void serialize(OutputBuffer buf) throws IOException;
}
